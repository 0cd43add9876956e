/*
 * Stores a flag and a string at construction and passes both unchanged to the listener's
 * onTextResult when run.
 */
package unnamed;

/**
 * Calls the listener's onTextResult(boolean, String).
 */
final class TextResultTask implements Runnable {
    private final boolean flag;
    private final String  text;

    TextResultTask(boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onTextResult(flag, text);
    }
}

/*
 * Stores a flag and a string at construction and passes both unchanged to the listener's
 * onMessageResult when run.
 */
package unnamed;

/**
 * Calls the listener's onMessageResult(boolean, String).
 */
final class MessageResultTask implements Runnable {
    private final boolean flag;
    private final String  text;

    MessageResultTask(boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onMessageResult(flag, text);
    }
}

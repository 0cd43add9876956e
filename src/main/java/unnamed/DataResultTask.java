/*
 * Holds a flag and a string until run, then passes both unchanged to the listener's onDataResult.
 */
package unnamed;

/**
 * Calls the listener's onDataResult(boolean, String).
 */
final class DataResultTask implements Runnable {
    private final boolean flag;
    private final String  text;

    DataResultTask(boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onDataResult(flag, text);
    }
}

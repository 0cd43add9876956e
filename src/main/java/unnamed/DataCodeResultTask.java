/*
 * Captures a flag, a string and an int at construction and passes all three unchanged, in that
 * order, to the listener's onDataCodeResult when run.
 */
package unnamed;

/**
 * Calls the listener's onDataCodeResult(boolean, String, int).
 */
final class DataCodeResultTask implements Runnable {
    private final boolean flag;
    private final String  text;
    private final int     count;

    DataCodeResultTask(boolean flag, String text, int count) {
        this.flag  = flag;
        this.text  = text;
        this.count = count;
    }

    @Override
    public void run() {
        ReaderController.listener.onDataCodeResult(flag, text, count);
    }
}

/*
 * Captures a flag, a label string and an int, and passes all three unchanged, in that order, to
 * the listener's onTextCodeResult when run.
 */
package unnamed;

/**
 * Calls the listener's onTextCodeResult(boolean, String, int).
 */
final class TextCodeResultTask implements Runnable {
    private final boolean flag;
    private final String  label;
    private final int     count;

    TextCodeResultTask(boolean flag, String label, int count) {
        this.flag  = flag;
        this.label = label;
        this.count = count;
    }

    @Override
    public void run() {
        ReaderController.listener.onTextCodeResult(flag, label, count);
    }
}

/*
 * Captures a flag, two strings and an int, then passes them to the listener's onPairResult in the
 * same order.
 */
package unnamed;

/**
 * Calls the listener's onPairResult(boolean, String, String, int).
 */
final class PairResultTask implements Runnable {
    private final boolean flag;
    private final String  primary;
    private final String  secondary;
    private final int     count;

    /**
     * The argument order here matches the order of onPairResult exactly.
     */
    PairResultTask(boolean flag, String primary, String secondary, int count) {
        this.flag      = flag;
        this.primary   = primary;
        this.secondary = secondary;
        this.count     = count;
    }

    @Override
    public void run() {
        ReaderController.listener.onPairResult(flag, primary, secondary, count);
    }
}

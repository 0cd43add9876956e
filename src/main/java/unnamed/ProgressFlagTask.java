/*
 * Holds an int and a flag, both fixed at construction, and passes them in that order to the
 * listener's onProgressFlag when the task runs, so the call can be queued.
 */
package unnamed;

/**
 * Calls the listener's onProgressFlag(int, boolean).
 */
final class ProgressFlagTask implements Runnable {
    private final int value;
    private final boolean flag;

    ProgressFlagTask(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    @Override
    public void run() {
        ReaderController.listener.onProgressFlag(value, flag);
    }
}

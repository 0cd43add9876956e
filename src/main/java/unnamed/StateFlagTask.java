/*
 * Holds one boolean and passes it to the listener's onUpdateResult when the task runs.
 */
package unnamed;

/**
 * Calls the listener's onUpdateResult(boolean).
 */
final class StateFlagTask implements Runnable {
    private final boolean flag;

    StateFlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        ReaderController.listener.onUpdateResult(flag);
    }
}

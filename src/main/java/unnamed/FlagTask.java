/*
 * Holds one boolean and passes it to the listener's onOperationResult when the task runs.
 */
package unnamed;

/**
 * Calls the listener's onOperationResult(boolean).
 */
final class FlagTask implements Runnable {
    private final boolean flag;

    FlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        ReaderController.listener.onOperationResult(flag);
    }
}

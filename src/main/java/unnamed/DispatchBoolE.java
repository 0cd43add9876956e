package unnamed;

/**
 * Calls the listener's onUpdateResult(boolean).
 */
final class DispatchBoolE implements Runnable {
    private final boolean flag;

    DispatchBoolE(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onUpdateResult(flag);
    }
}

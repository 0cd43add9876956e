package unnamed;

/**
 * Calls the listener's onOperationResult(boolean).
 */
final class DispatchBoolC implements Runnable {
    private final boolean flag;

    DispatchBoolC(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onOperationResult(flag);
    }
}

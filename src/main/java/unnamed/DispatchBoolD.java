package unnamed;

/**
 * Calls the listener's onSettingResult(boolean).
 */
final class DispatchBoolD implements Runnable {
    private final boolean flag;

    DispatchBoolD(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onSettingResult(flag);
    }
}

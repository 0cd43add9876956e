package unnamed;

/**
 * Calls the listener's onProcessing().
 */
final class DispatchNoArgD implements Runnable {
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onProcessing();
    }
}

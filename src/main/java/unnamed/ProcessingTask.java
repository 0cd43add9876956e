package unnamed;

/**
 * Calls the listener's onProcessing().
 */
final class ProcessingTask implements Runnable {
    /**
     * Carries no data, so every posted instance behaves the same.
     */
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onProcessing();
    }
}

package unnamed;

/**
 * Calls the listener's onReset().
 */
final class ResetTask implements Runnable {
    /**
     * This task carries no state, so a single instance may be posted repeatedly.
     */
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onReset();
    }
}

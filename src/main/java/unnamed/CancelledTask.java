package unnamed;

/**
 * Calls the listener's onCancelled().
 */
final class CancelledTask implements Runnable {
    /**
     * The task holds no state, so one instance can be posted any number of times.
     */
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onCancelled();
    }
}

package unnamed;

/**
 * Calls the listener's onTerminated().
 */
final class TerminatedTask implements Runnable {
    /**
     * Holds no state, so one instance can be posted any number of times.
     */
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onTerminated();
    }
}

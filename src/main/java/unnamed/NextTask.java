package unnamed;

/**
 * Calls the listener's onNext().
 */
final class NextTask implements Runnable {
    /**
     * Posted by notifyNext to run on the main handler's thread.
     */
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onNext();
    }
}

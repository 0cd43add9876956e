package unnamed;

/**
 * Reports TIMEOUT when the reader sends no reply within 10 seconds of start(); a recorded reply
 * stops it.
 */
final class ResponseTimer implements Runnable {
    private static final long TIMEOUT_MS = 10000;

    void start() {
        // Removing first restarts the 10-second window rather than queuing a second timeout.
        ReaderController.mainHandler.removeCallbacks(this);
        ReaderController.mainHandler.postDelayed(this, TIMEOUT_MS);
    }

    void stop() {
        ReaderController.mainHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        ReaderController.notifyError(ErrorCode.TIMEOUT);
    }
}

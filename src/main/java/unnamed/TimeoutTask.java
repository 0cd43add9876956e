package unnamed;

/**
 * Calls the listener's onTimeout(); the captured string is not passed on.
 */
final class TimeoutTask implements Runnable {
    private final String text;

    TimeoutTask(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        // The captured text is read but only onTimeout() is called.
        ReaderListener callbackListener = ReaderController.listener;
        String contextString = text;
        callbackListener.onTimeout();
    }
}

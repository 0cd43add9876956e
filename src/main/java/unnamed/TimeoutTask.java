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
        // Throws NullPointerException if no listener is set when this runs.
        ReaderController.listener.onTimeout();
    }
}

package unnamed;

/**
 * Calls the listener's onMessageText(String).
 */
final class DispatchStringG implements Runnable {
    private final String text;

    DispatchStringG(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onMessageText(text);
    }
}

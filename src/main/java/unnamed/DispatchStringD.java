package unnamed;

/**
 * Calls the listener's onInfoText(String).
 */
final class DispatchStringD implements Runnable {
    private final String text;

    DispatchStringD(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onInfoText(text);
    }
}

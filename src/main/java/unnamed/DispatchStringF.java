package unnamed;

/**
 * Calls the listener's onCardNumber(String).
 */
final class DispatchStringF implements Runnable {
    private final String text;

    DispatchStringF(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        // The text is passed on unchanged; contrast with MaskedPanDisplayTask.
        ReaderController.listener.onCardNumber(text);
    }
}

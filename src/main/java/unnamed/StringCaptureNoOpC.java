package unnamed;

/**
 * String-capture task that calls nothing on the listener.
 */
final class StringCaptureNoOpC implements Runnable {
    private final String text;

    StringCaptureNoOpC(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        // Reads the listener and the text but invokes no callback.
        ReaderListener callbackListener = ReaderController.listener;
        String contextString = text;
    }
}

package unnamed;

/**
 * String-capture task that calls nothing on the listener.
 */
final class StringCaptureNoOp implements Runnable {
    private final String text;

    StringCaptureNoOp(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        // Reads the listener and text but invokes no callback.
        ReaderListener callbackListener = ReaderController.listener;
        String contextString = text;
    }
}

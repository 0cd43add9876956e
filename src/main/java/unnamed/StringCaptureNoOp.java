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
        // The text is not passed on to the listener.
    }
}

package unnamed;

/**
 * String-array capture task that calls nothing on the listener.
 */
final class StringArrayCaptureNoOpB implements Runnable {
    private final String[] names;

    StringArrayCaptureNoOpB(String[] names) {
        this.names = names;
    }

    @Override
    public void run() {
        // Reads the listener and the array but invokes no callback.
        ReaderListener callbackListener = ReaderController.listener;
        String[] contextArray = names;
    }
}

package unnamed;

/**
 * String-array capture task that calls nothing on the listener.
 */
final class StringsTask implements Runnable {
    private final String[] names;

    StringsTask(String[] names) {
        this.names = names;
    }

    @Override
    public void run() {
        // Reads the listener and the array but invokes no callback.
        ReaderListener callbackListener = ReaderController.listener;
        String[] contextArray = names;
    }
}

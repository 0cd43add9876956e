package unnamed;

/**
 * Calls the listener's onReaderState(ReaderState).
 */
final class DispatchObjectB implements Runnable {
    private final ReaderState object;

    DispatchObjectB(ReaderState object) {
        this.object = object;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onReaderState(object);
    }
}

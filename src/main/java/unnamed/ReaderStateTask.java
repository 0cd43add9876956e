/*
 * Carries one ReaderState to the listener's onReaderState, reading the static listener only when
 * the task runs.
 */
package unnamed;

/**
 * Calls the listener's onReaderState(ReaderState).
 */
final class ReaderStateTask implements Runnable {
    private final ReaderState object;

    ReaderStateTask(ReaderState object) {
        this.object = object;
    }

    @Override
    public void run() {
        ReaderController.listener.onReaderState(object);
    }
}

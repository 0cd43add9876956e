/*
 * Holds one progress value from construction and passes it to the listener's onProgress when the
 * task runs.
 */
package unnamed;

/**
 * Calls the listener's onProgress(int).
 */
final class ProgressTask implements Runnable {
    private final int value;

    ProgressTask(int value) {
        this.value = value;
    }

    @Override
    public void run() {
        ReaderController.listener.onProgress(value);
    }
}

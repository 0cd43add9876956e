/*
 * Defers passing a string to the shared static listener's onInfoText until the task runs.
 */
package unnamed;

/**
 * Calls the listener's onInfoText(String).
 */
final class AlertTask implements Runnable {
    private final String text;

    AlertTask(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onInfoText(text);
    }
}

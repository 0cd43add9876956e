/*
 * Passes a captured string to the listener's onDataText, reading the static listener only when
 * run.
 */
package unnamed;

/**
 * Calls the listener's onDataText(String).
 */
final class StringDataTask implements Runnable {
    private final String text;

    StringDataTask(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onDataText(text);
    }
}

/*
 * Passes a captured string to the listener's onStatusText when run, reading the listener at that
 * moment.
 */
package unnamed;

/**
 * Calls the listener's onStatusText(String).
 */
final class DisplayTextTask implements Runnable {
    private final String text;

    DisplayTextTask(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onStatusText(text);
    }
}

/*
 * Passes a captured string to the listener's onMessageText when run, reading the listener at that
 * moment.
 */
package unnamed;

/**
 * Calls the listener's onMessageText(String).
 */
final class TextMessageTask implements Runnable {
    private final String text;

    TextMessageTask(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onMessageText(text);
    }
}

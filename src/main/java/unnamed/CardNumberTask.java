/*
 * Delivers a captured string to the listener's onCardNumber, reading the static listener only when
 * run.
 */
package unnamed;

/**
 * Calls the listener's onCardNumber(String).
 */
final class CardNumberTask implements Runnable {
    private final String text;

    CardNumberTask(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onCardNumber(text);
    }
}

/*
 * Keeps one card-info value, unchecked, for the listener that the controller holds at run time.
 */
package unnamed;

/**
 * Calls the listener's onCardInfo(CardInfo).
 */
final class CardInfoTask implements Runnable {
    private final CardInfo info;

    CardInfoTask(CardInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        ReaderController.listener.onCardInfo(info);
    }
}

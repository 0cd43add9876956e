package unnamed;

/**
 * Calls the listener's onWaitingCard().
 */
final class WaitingCardTask implements Runnable {
    /**
     * Holds no state, so every instance makes the identical callback.
     */
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onWaitingCard();
    }
}

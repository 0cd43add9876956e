package unnamed;

/**
 * Calls the listener's onWaitingCard().
 */
final class DispatchNoArgA implements Runnable {
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onWaitingCard();
    }
}

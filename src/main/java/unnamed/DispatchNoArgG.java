package unnamed;

/**
 * Calls the listener's onConnected().
 */
final class DispatchNoArgG implements Runnable {
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onConnected();
    }
}

package unnamed;

/**
 * Calls the listener's onNoDevice().
 */
final class ModeBlockedTask implements Runnable {
    /**
     * Posted whenever audio mode finds no wired headset plugged in.
     */
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onNoDevice();
    }
}

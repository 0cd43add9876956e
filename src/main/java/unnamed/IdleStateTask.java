package unnamed;

/**
 * Task that does nothing.
 */
final class IdleStateTask implements Runnable {
    /**
     * Runs without reading the listener, so it works even when none is set.
     */
    @Override
    public void run() {
    }
}

package unnamed;

/**
 * Calls the listener's onError(ErrorCode).
 */
final class DispatchErrorA implements Runnable {
    private final ErrorCode value;

    DispatchErrorA(ErrorCode value) {
        this.value = value;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onError(value);
    }
}

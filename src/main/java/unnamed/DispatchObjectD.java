package unnamed;

/**
 * Calls the listener's onInputRequest(InputRequest).
 */
final class DispatchObjectD implements Runnable {
    private final InputRequest object;

    DispatchObjectD(InputRequest object) {
        this.object = object;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onInputRequest(object);
    }
}

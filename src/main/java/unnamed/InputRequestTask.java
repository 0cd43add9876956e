/*
 * Carries one InputRequest to the listener's onInputRequest, reading the static listener only when
 * the task runs.
 */
package unnamed;

/**
 * Calls the listener's onInputRequest(InputRequest).
 */
final class InputRequestTask implements Runnable {
    private final InputRequest object;

    InputRequestTask(InputRequest object) {
        this.object = object;
    }

    @Override
    public void run() {
        ReaderController.listener.onInputRequest(object);
    }
}

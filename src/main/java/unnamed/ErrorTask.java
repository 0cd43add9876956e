/*
 * Carries one ErrorCode and passes it unchanged to the listener's onError when the task runs.
 */
package unnamed;

/**
 * Calls the listener's onError(ErrorCode).
 */
final class ErrorTask implements Runnable {
    private final ErrorCode value;

    ErrorTask(ErrorCode value) {
        this.value = value;
    }

    @Override
    public void run() {
        ReaderController.listener.onError(value);
    }
}

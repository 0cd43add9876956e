/*
 * Keeps one input type for the listener that the controller holds at the moment the task runs.
 */
package unnamed;

/**
 * Calls the listener's onInputType(InputType).
 */
final class InputTypeTask implements Runnable {
    private final InputType type;

    InputTypeTask(InputType type) {
        this.type = type;
    }

    @Override
    public void run() {
        ReaderController.listener.onInputType(type);
    }
}

/*
 * Holds one double and passes it to the listener's onValueResult when the task runs.
 */
package unnamed;

/**
 * Calls the listener's onValueResult(double).
 */
final class ValueResultTask implements Runnable {
    private final double value;

    ValueResultTask(double value) {
        this.value = value;
    }

    @Override
    public void run() {
        ReaderController.listener.onValueResult(value);
    }
}

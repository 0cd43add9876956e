/*
 * Holds a ResultCode and its text from construction and passes both, in that order, to the
 * listener's onResultText when the task runs, so the call can be posted.
 */
package unnamed;

/**
 * Calls the listener's onResultText(ResultCode, String).
 */
final class ResultTextTask implements Runnable {
    private final ResultCode code;
    private final String text;

    ResultTextTask(ResultCode code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onResultText(code, text);
    }
}

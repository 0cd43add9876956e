/*
 * Captures a ResultStatus, a string and an int, and passes all three unchanged, in that order, to
 * the listener's onResultStatus when run.
 */
package unnamed;

/**
 * Calls the listener's onResultStatus(ResultStatus, String, int).
 */
final class ResultStatusTask implements Runnable {
    private final ResultStatus source;
    private final String  text;
    private final int     count;

    ResultStatusTask(ResultStatus source, String text, int count) {
        this.source = source;
        this.text   = text;
        this.count  = count;
    }

    @Override
    public void run() {
        ReaderController.listener.onResultStatus(source, text, count);
    }
}

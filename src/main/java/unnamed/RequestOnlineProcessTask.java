/*
 * Logs the captured detail through DebugLog.log first, then passes the same string to the
 * listener's onRequestOnlineProcess.
 */
package unnamed;

/**
 * Logs and dispatches onRequestOnlineProcess to the listener.
 */
final class RequestOnlineProcessTask implements Runnable {
    private final String detail;

    RequestOnlineProcessTask(String detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        DebugLog.log("onRequestOnlineProcess: " + detail);
        ReaderController.listener.onRequestOnlineProcess(detail);
    }
}

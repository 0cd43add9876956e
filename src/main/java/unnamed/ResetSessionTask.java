package unnamed;

/**
 * Sends the type 4 reset command and clears the stored counters and application.
 */
final class ResetSessionTask implements Runnable {
    private ReaderController terminal;

    ResetSessionTask(ReaderController terminal) {
        this.terminal = terminal;
    }

    @Override
    public void run() {
        if (!terminal.isReady()) {
            return;
        }

        // The counters and application are cleared whether or not sendFrame succeeds; the result
        // is ignored.
        terminal.sendFrame(new DataFrame((byte) 4, ReaderController.resetPayload()));
        ReaderController.sequenceNumber = "0";
        ReaderController.batchNumber = "0";
        // Each reset value is saved right after it is set, counters first, then the application.
        ReaderController.saveCounters();
        ReaderController.mFCApp = "";
        ReaderController.saveApplication();
    }
}

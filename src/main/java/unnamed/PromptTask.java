package unnamed;

/**
 * Calls the listener's onStoredPrompt().
 */
final class PromptTask implements Runnable {
    /**
     * Posted by notifyStoredPrompt; it carries no data for the listener.
     */
    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onStoredPrompt();
    }
}

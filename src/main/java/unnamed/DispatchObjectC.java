package unnamed;

/**
 * Calls the listener's onPrompt(PromptMessage).
 */
final class DispatchObjectC implements Runnable {
    private final PromptMessage object;

    DispatchObjectC(PromptMessage object) {
        this.object = object;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onPrompt(object);
    }
}

/*
 * Carries one PromptMessage to the listener's onPrompt, reading the static listener only when the
 * task runs.
 */
package unnamed;

/**
 * Calls the listener's onPrompt(PromptMessage).
 */
final class PromptMessageTask implements Runnable {
    private final PromptMessage object;

    PromptMessageTask(PromptMessage object) {
        this.object = object;
    }

    @Override
    public void run() {
        ReaderController.listener.onPrompt(object);
    }
}

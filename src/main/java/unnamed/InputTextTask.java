/*
 * Pairs an input type with its text and delivers both in one call to whichever listener the
 * controller holds at run time.
 */
package unnamed;

/**
 * Calls the listener's onInputText(InputType, String).
 */
final class InputTextTask implements Runnable {
    private final InputType type;
    private final String text;

    InputTextTask(InputType type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onInputText(type, text);
    }
}

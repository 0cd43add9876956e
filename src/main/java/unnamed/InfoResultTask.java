/*
 * Stores a flag and a string, then on run passes both unchanged to the listener's onInfoResult.
 */
package unnamed;

/**
 * Calls the listener's onInfoResult(boolean, String).
 */
final class InfoResultTask implements Runnable {
    private final boolean flag;
    private final String  text;

    InfoResultTask(boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onInfoResult(flag, text);
    }
}

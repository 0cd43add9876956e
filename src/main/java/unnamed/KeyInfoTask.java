/*
 * Holds one KeyInfo from construction and passes it to the listener's onKeyInfo when the task
 * runs.
 */
package unnamed;

/**
 * Calls the listener's onKeyInfo(KeyInfo).
 */
final class KeyInfoTask implements Runnable {
    private final KeyInfo info;

    KeyInfoTask(KeyInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        ReaderController.listener.onKeyInfo(info);
    }
}

/*
 * Holds one boolean and passes it to the listener's onSettingResult when the task runs.
 */
package unnamed;

/**
 * Calls the listener's onSettingResult(boolean).
 */
final class ScreenFlagTask implements Runnable {
    private final boolean flag;

    ScreenFlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        ReaderController.listener.onSettingResult(flag);
    }
}

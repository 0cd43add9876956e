/*
 * Carries one battery warning to whatever listener the controller holds when the task runs, not
 * when built.
 */
package unnamed;

/**
 * Calls the listener's onBatteryLevel(BatteryLevel).
 */
final class BatteryLevelTask implements Runnable {
    private final BatteryLevel level;

    BatteryLevelTask(BatteryLevel level) {
        this.level = level;
    }

    @Override
    public void run() {
        ReaderController.listener.onBatteryLevel(level);
    }
}

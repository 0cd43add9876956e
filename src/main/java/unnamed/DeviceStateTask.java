/*
 * Keeps one device state and delivers it to the listener that the controller holds when the task
 * runs.
 */
package unnamed;

/**
 * Calls the listener's onDeviceState(DeviceState).
 */
final class DeviceStateTask implements Runnable {
    private final DeviceState state;

    DeviceStateTask(DeviceState state) {
        this.state = state;
    }

    @Override
    public void run() {
        ReaderController.listener.onDeviceState(state);
    }
}

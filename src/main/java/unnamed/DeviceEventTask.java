/*
 * Carries one DeviceEvent to the listener's onDeviceEvent, reading the static listener only when
 * the task runs.
 */
package unnamed;

/**
 * Calls the listener's onDeviceEvent(DeviceEvent).
 */
final class DeviceEventTask implements Runnable {
    private final DeviceEvent object;

    DeviceEventTask(DeviceEvent object) {
        this.object = object;
    }

    @Override
    public void run() {
        ReaderController.listener.onDeviceEvent(object);
    }
}

package unnamed;

/**
 * Calls the listener's onDeviceEvent(DeviceEvent).
 */
final class DispatchObjectA implements Runnable {
    private final DeviceEvent object;

    DispatchObjectA(DeviceEvent object) {
        this.object = object;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if no listener is set when run.
        ReaderController.listener.onDeviceEvent(object);
    }
}

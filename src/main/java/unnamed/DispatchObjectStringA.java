package unnamed;

/**
 * Calls the listener's onDeviceEventText(DeviceEvent, String).
 */
final class DispatchObjectStringA implements Runnable {
    private final DeviceEvent object;
    private final String  text;

    DispatchObjectStringA(DeviceEvent object, String text) {
        this.object = object;
        // The event and text are passed to onDeviceEventText unchanged.
        this.text   = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onDeviceEventText(object, text);
    }
}

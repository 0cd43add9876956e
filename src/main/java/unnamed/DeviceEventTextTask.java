/*
 * Pairs a DeviceEvent with a string and passes both, event first, to the listener's
 * onDeviceEventText when run.
 */
package unnamed;

/**
 * Calls the listener's onDeviceEventText(DeviceEvent, String).
 */
final class DeviceEventTextTask implements Runnable {
    private final DeviceEvent object;
    private final String  text;

    DeviceEventTextTask(DeviceEvent object, String text) {
        this.object = object;
        this.text   = text;
    }

    @Override
    public void run() {
        ReaderController.listener.onDeviceEventText(object, text);
    }
}

/*
 * Carries a found Bluetooth device to the controller's listener as it stands when the task runs,
 * not when built.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * Calls the listener's onDeviceFound(BluetoothDevice).
 */
final class DeviceFoundTask implements Runnable {
    private final BluetoothDevice device;

    DeviceFoundTask(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        ReaderController.listener.onDeviceFound(device);
    }
}

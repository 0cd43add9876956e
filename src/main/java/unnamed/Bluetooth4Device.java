package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * A reader's Bluetooth 4 session: the GATT connection and the reader's two characteristics, the
 * one it notifies frames on and the one frames are written to.
 */
final class Bluetooth4Device {
    /**
     * NOTIFY and WRITE are looked up inside this service, so a device without it gets no session.
     */
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    // the client characteristic configuration descriptor that switches notifications on
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothGatt gatt;
    /**
     * Frames arrive on it only after notifications are switched on locally and through
     * CLIENT_CONFIG.
     */
    final BluetoothGattCharacteristic notify;
    final BluetoothGattCharacteristic write;

    Bluetooth4Device(BluetoothGatt gatt, BluetoothGattCharacteristic notify, BluetoothGattCharacteristic write) {
        this.gatt = gatt;
        this.notify = notify;
        this.write = write;
    }
}

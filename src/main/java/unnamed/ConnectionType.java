package unnamed;

/**
 * The link the controller drives: none yet, audio jack, Bluetooth 2 (RFCOMM), Bluetooth 4 (GATT) or serial.
 */
public enum ConnectionType {
    /**
     * AUDIO can be chosen, but AudioController never opens a link.
     */
    NONE, AUDIO, BLUETOOTH_2, BLUETOOTH_4, SERIAL
}

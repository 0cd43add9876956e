package unnamed;

/**
 * Which reader startBluetooth4 connects to: the first one found whose device name starts with
 * the prefix, or the first reader found when the prefix is null.
 */
public final class BluetoothOptions {
    private final String namePrefix;

    /**
     * An empty prefix matches every reader that reports a name; unnamed readers match only a null
     * prefix.
     */
    public BluetoothOptions(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getNamePrefix() {
        return namePrefix;
    }
}

package unnamed;

/**
 * The reader's battery warnings.
 */
public enum BatteryLevel {
    /**
     * The reader reports these two levels with control frame codes 0xF5 and 0xF6.
     */
    LOW, CRITICALLY_LOW
}

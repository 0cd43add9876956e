package unnamed;

/**
 * How a secure reader is asked to take the card.
 */
public enum CardCheckMode {
    /**
     * This is the only constant, so every card check using this enum offers swipe and insert.
     */
    SWIPE_OR_INSERT
}

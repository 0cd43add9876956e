package unnamed;

/**
 * What a card read gave: no card, an unreadable swipe, a swiped card or a chip card.
 */
public enum RequestData {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal() and compareTo results.
     */
    NO_CARD, BAD_SWIPE, MAG_CARD, ICC
}

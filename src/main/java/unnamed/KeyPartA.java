package unnamed;

/**
 * A piece of the swipe decryption key (see CardData).
 */
final class KeyPartA {
    /**
     * A shared mutable array, so writing any element changes the key for every user.
     */
    static final byte[] value = {37, -51, 74, -104};

    private KeyPartA() {
    }
}

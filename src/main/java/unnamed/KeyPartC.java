package unnamed;

/**
 * A piece of the swipe decryption key (see CardData).
 */
final class KeyPartC {
    /**
     * A shared mutable array, so writing any element changes the key for every user.
     */
    static final byte[] value = {-19, -109, -84, 94};

    private KeyPartC() {
    }
}

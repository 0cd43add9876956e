package unnamed;

/**
 * The one-byte check that frames and swipe records carry: the XOR of the bytes.
 */
final class Checksum {
    // key piece for the swipe decryption key (see CardData)
    static final byte[] value = {-55, -68, 29, -36};

    private Checksum() {
    }

    /**
     * Returned as the signed byte value, so that it compares equal to the byte it is checked
     * against once both are widened to int.
     */
    static byte compute(byte[] data) {
        // Starting at zero, an empty array checks to 0 and a single byte checks to itself. For
        // example, 0x01 ^ 0x02 ^ 0x04 gives 0x07.
        byte sum = 0;
        for (byte b : data) {
            sum ^= b;
        }
        return sum;
    }
}

package unnamed;

/**
 * Hex text to bytes and back. Output is lower case, as CardData's "ff" filler check needs.
 */
final class HexCodec {
    // key piece for the swipe decryption key (see CardData)
    static final byte[] value = {-105, -60, 20, 86};

    // the controller that created the codec's users; set by the controller's constructor
    static ReaderController controller;

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexCodec() {
    }

    static String toHex(byte[] data) {
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 0x0F drops the sign bits, so -1 gives "ff" rather than a negative index.
            text.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return text.toString();
    }

    static String toHex(byte b) {
        return toHex(new byte[] { b });
    }

    /**
     * Throws IllegalArgumentException on an odd length or a character that is not a hex digit.
     */
    static byte[] toBytes(String hex) {
        // An empty string has even length and gives an empty array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit accepts upper case as well, so "FF" and "ff" give the same byte.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex digit at " + (2 * i) + ": " + hex);
            }
            // For example, "a5" gives (10 << 4) | 5 = 165, which is stored as the byte -91.
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }
}

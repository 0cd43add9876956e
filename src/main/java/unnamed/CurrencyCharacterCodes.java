package unnamed;

import java.util.Hashtable;

/**
 * The byte that the reader's display shows for each CurrencyCharacter: ASCII for the letters and
 * '$', 0x80 for the euro, 0xA3 for the pound and 0xA5 for the yen. Each value is a one-byte array,
 * as the payment frame appends it.
 */
final class CurrencyCharacterCodes {
    static final Hashtable codes = new Hashtable();

    static {
        for (CurrencyCharacter c : CurrencyCharacter.values()) {
            // This takes only the one-letter names A-Z; the four signs are added by hand below.
            if (c.name().length() == 1) {
                codes.put(c, new byte[] { (byte) c.name().charAt(0) });
            }
        }
        codes.put(CurrencyCharacter.DOLLAR, new byte[] { (byte) '$' });
        // 0x80 is stored as the signed byte -128; all three of these signs lie above 0x7F.
        codes.put(CurrencyCharacter.EURO, new byte[] { (byte) 0x80 });
        codes.put(CurrencyCharacter.POUND, new byte[] { (byte) 0xA3 });
        codes.put(CurrencyCharacter.YEN, new byte[] { (byte) 0xA5 });
    }

    private CurrencyCharacterCodes() {
    }
}

package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Maps the payment values for a secure reader.
 */
final class TransactionMaps {
    private TransactionMaps() {
    }

    // the display codes of the characters, in order, as one array
    static byte[] toCurrencyCharacters(CurrencyCharacter[] tags) {
        // An empty array gives an empty byte array; a null array throws NullPointerException at
        // the loop.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (CurrencyCharacter tag : tags) {
            byte[] code = (byte[]) CurrencyCharacterCodes.codes.get(tag);
            out.write(code, 0, code.length);
        }
        return out.toByteArray();
    }
}

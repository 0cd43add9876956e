package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the encrypted swipe records (format 0x60).
 */
final class CryptoUtil {
    // key piece for the swipe decryption key (see CardData)
    static final byte[] value = {-76, -32, 62, -79};

    private CryptoUtil() {
    }

    /**
     * Triple-DES CBC decryption with a zero IV and no padding. Input that is not whole 8-byte
     * blocks, or a cipher failure, gives an empty array.
     */
    static byte[] transform(byte[] data, byte[] key24) {
        // This check comes first because NoPadding rejects partial blocks. Empty input passes and
        // decrypts to an empty array.
        if (data.length % 8 != 0) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            // A key that the DESede cipher rejects also lands in the catch and gives an empty
            // array.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(new byte[8]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}

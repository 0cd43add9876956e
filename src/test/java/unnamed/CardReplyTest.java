/*
 * Feeds hand-built card read replies, frame 122 with a kind byte and its payload, to
 * ReaderController.bufferPacket and checks the table that reaches onCardData. record lays out the
 * fixed swipe formats at their offsets. encryptedRecord encrypts a 0x60 record with the key that
 * derivedKey assembles from the key pieces, so a decrypted PAN and the checksum test can be
 * checked. Further tests cover truncated and unknown records, the no-card reply and chip TLV.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reader's card read replies (data frames 122) handed to bufferPacket, as the link does.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReplyTest extends ReaderTestBase {

    /**
     * Keeps the low 8 bits of each int, so 0xAB becomes the byte -85.
     */
    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    // the swipe record laid out at its offsets, zero-filled to its length
    static byte[] record(int length, Object... offsetsAndBytes) {
        byte[] out = new byte[length];
        for (int i = 0; i < offsetsAndBytes.length; i += 2) {
            byte[] part = (byte[]) offsetsAndBytes[i + 1];
            System.arraycopy(part, 0, out, (Integer) offsetsAndBytes[i], part.length);
        }
        return out;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static final byte[] NAME = "SMITH/JOHN^2512101".getBytes();

    // the reply to a card read: kind 0 no card, 1 swipe record, 2 chip TLV
    Object[] reply(int kind, byte[] payload) {
        ReaderController.bufferPacket(new DataFrame((byte) 122, concat(bytes(kind), payload)));
        return await("onCardData");
    }

    @SuppressWarnings("unchecked")
    Hashtable<String, String> swipe(byte[] record) {
        Object[] call = reply(1, record);
        assertEquals(RequestData.MAG_CARD, call[1]);
        return (Hashtable<String, String>) call[2];
    }

    @Test
    public void fixedLayoutsGiveMaskedPanExpiryNameAndTracks() {
        // Format 0x16 of 108 bytes: PAN length 16, first digits 4761, last digits 0010 and expiry
        // 2512. The masked PAN is 4761, then 8 X, then 0010, 16 characters in all, and the 10 KSN
        // bytes at offset 34 give 20 hex characters.
        Hashtable<String, String> table = swipe(record(108, 0, bytes(0x16, 16, 0x47, 0x61, 0x00, 0x10, 0x25, 0x12),
                8, NAME, 34, bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), 44, bytes(0xAB)));
        assertEquals("22", table.get("formatID"));
        assertEquals("4761XXXXXXXX0010", table.get("maskedPAN"));
        assertEquals("2512", table.get("expiryDate"));
        assertEquals("SMITH/JOHN", table.get("cardholderName"));
        assertEquals("0102030405060708090a", table.get("ksn"));
        assertEquals(128, table.get("encTracks").length());

        calls.clear();
        table = swipe(record(167, 0, bytes(0x36, 16, 0x47, 0x61, 0x73, 0x00, 0x10, 0x25, 0x12),
                45, bytes(0xFF, 37), 47, bytes(0xCD)));
        assertEquals("36", table.get("formatID"));
        assertEquals("476173XXXXXX0010", table.get("maskedPAN"));
        assertEquals("0", table.get("track1Length"));
        assertEquals("37", table.get("track2Length"));
        assertEquals(240, table.get("encTracks").length());

        calls.clear();
        // Format 0x1C with PAN length 15 gives 378282 + 5 X + 1005, and the bytes at offset 45
        // give the track 1 status and the two track lengths.
        table = swipe(record(187, 0, bytes(0x1C, 15, 0x37, 0x82, 0x82, 0x10, 0x05), 45, bytes(1, 0, 76, 37)));
        assertEquals("28", table.get("formatID"));
        assertEquals("378282XXXXX1005", table.get("maskedPAN"));
        assertEquals("1", table.get("track1Status"));
        assertEquals("76", table.get("track1Length"));
        assertEquals("37", table.get("track2Length"));
    }

    @Test
    public void fieldBitsSelectTheFieldsThatFollow() {
        // 0x80 PAN block, 0x40 expiry, 0x08 service code, 0x02 track 2
        byte[] record = concat(bytes(0x54, 0, 0x80 | 0x40 | 0x08 | 0x02, 16, 0x47, 0x61, 0x73, 0x00, 0x10,
                0x25, 0x12, 0x02, 0x01), new byte[24]);
        Hashtable<String, String> table = swipe(record);
        assertEquals("54", table.get("formatID"));
        assertEquals("476173XXXXXX0010", table.get("maskedPAN"));
        assertEquals("2512", table.get("expiryDate"));
        assertEquals("201", table.get("serviceCode"));
        assertEquals(48, table.get("encTrack2").length());
        assertEquals("", table.get("cardholderName"));
        assertEquals("", table.get("ksn"));
    }

    // the swipe decryption key, assembled from its pieces as CardData does
    static byte[] derivedKey() {
        byte[][] pieces = { KeyConstants.keyB, KeyPartA.value, DataFrame.value, KeyPartC.value, HexCodec.value,
                ControlFrame.value, Checksum.value, CryptoUtil.value, SessionLog.value, ReaderContext.sessionKey,
                Frame.value, ReaderController.magicBytes };
        byte[] key = new byte[24];
        for (int i = 0; i < 24; i++) {
            key[i] = (byte) (pieces[2 * (i / 4)][i % 4] ^ pieces[2 * (i / 4) + 1][i % 4]);
        }
        return key;
    }

    // a 0x60 record: PAN block, expiry, KSN and PAN under the derived key; badCheck spoils the checksum
    static byte[] encryptedRecord(boolean badCheck) throws Exception {
        // The plain text is 6 + 2 + 11 + 11 + 1 = 31 bytes, and the checksum byte makes 32, a
        // whole number of 8-byte blocks as NoPadding needs.
        byte[] plain = concat(bytes(16, 0x47, 0x61, 0x73, 0x00, 0x10), bytes(0x25, 0x12),
                bytes(20, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10), bytes(16, 0x47, 0x61, 0x73, 0x90, 0x01, 0x01, 0x00, 0x10, 0xFF, 0xFF),
                bytes(0));
        // Adding 1 to the checksum makes it wrong while leaving the rest of the record as it is.
        plain = concat(plain, bytes(Checksum.compute(plain) + (badCheck ? 1 : 0)));
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derivedKey(), "DESede"), new IvParameterSpec(new byte[8]));
        // 0x6440: the header carries 0x64 then 0x40, after the format 0x60, product type 3 and
        // three zero bytes.
        int flags = 0x4000 | 0x2000 | 0x0400 | 0x0040;
        return concat(bytes(0x60, 3, 0, 0, 0, flags >> 8, flags), cipher.doFinal(plain), bytes(0));
    }

    @Test
    public void encryptedRecordIsDecryptedAndChecked() throws Exception {
        Hashtable<String, String> table = swipe(encryptedRecord(false));
        assertEquals("60", table.get("formatID"));
        assertEquals("3", table.get("productType"));
        assertEquals("476173XXXXXX0010", table.get("maskedPAN"));
        assertEquals("2512", table.get("expiryDate"));
        assertEquals("0102030405060708090a", table.get("ksn"));
        assertEquals("4761739001010010", table.get("PAN"));
        assertNull(find("onError"));

        calls.clear();
        table = swipe(encryptedRecord(true));
        // A wrong checksum is reported as CRC_ERROR, and the record still parses, with an empty
        // PAN.
        assertEquals(ErrorCode.CRC_ERROR, await("onError")[1]);
        assertEquals("", table.get("PAN"));
    }

    @Test
    public void truncatedRecordKeepsItsFormatAndUnknownOneIsBadSwipe() {
        // A record cut off after its first PAN byte keeps formatID "36", so it is still MAG_CARD,
        // but its masked PAN is "".
        Hashtable<String, String> table = swipe(bytes(0x36, 16, 0x47));
        assertEquals("36", table.get("formatID"));
        assertEquals("", table.get("maskedPAN"));

        calls.clear();
        // An unknown format 0x99 leaves formatID "", which ReaderContext reports as BAD_SWIPE.
        assertEquals(RequestData.BAD_SWIPE, reply(1, bytes(0x99, 1, 2))[1]);
    }

    @Test
    public void noCardAndChipReplies() {
        Object[] call = reply(0, new byte[0]);
        assertEquals(RequestData.NO_CARD, call[1]);
        assertEquals(0, ((Hashtable<?, ?>) call[2]).size());

        calls.clear();
        // 0x5F has all five low bits set, so 5F2A is a two-byte tag with length 2 and value 0840.
        // C4 has length 3 and value 4761ff, which is also stored under maskedPAN.
        call = reply(2, bytes(0x5F, 0x2A, 0x02, 0x08, 0x40, 0xC4, 0x03, 0x47, 0x61, 0xFF));
        assertEquals(RequestData.ICC, call[1]);
        Hashtable<?, ?> tags = (Hashtable<?, ?>) call[2];
        assertEquals("0840", tags.get("5F2A"));
        assertEquals("4761ff", tags.get("maskedPAN"));
    }
}

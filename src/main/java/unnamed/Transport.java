package unnamed;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The secure controller's channel to the reader: frames go out through the controller's
 * sendFrame, and what the session has to report goes back through the controller's notify
 * methods. Also the TLV parser for the reader's replies.
 */
final class Transport {
    private final ReaderController controller;

    Transport(ReaderController controller) {
        this.controller = controller;
    }

    boolean send(Frame frame) {
        return controller.sendFrame(frame);
    }

    // a secure session is open: over Bluetooth 2 the reader is reported as found
    void reportConnected() {
        if (ReaderController.getCurrentMode() == ConnectionType.BLUETOOTH_2) {
            ReaderController.onDeviceFound(KeyConstants.device);
        } else {
            ReaderController.notifyConnected();
        }
    }

    /**
     * BER-TLV to a table of upper-case tag hex to value hex. Tags of one or more bytes, short and
     * long lengths; a truncated item ends the parse. The masked PAN (tag C4) is also put under
     * "maskedPAN".
     */
    static Hashtable parseTags(String hex) {
        Hashtable tags = new Hashtable();
        byte[] data = HexCodec.toBytes(hex);
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            // A first byte with its low five bits all set starts a multi-byte tag: bytes with bit
            // 8 set follow, then one final byte, as in 9F 1F.
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            // A tag with no length byte after it ends the parse and is dropped.
            if (i >= data.length) {
                break;
            }
            String tag = hex.substring(2 * tagStart, 2 * i).toUpperCase(Locale.ENGLISH);
            int length = data[i++] & 0xFF;
            if ((length & 0x80) != 0) {
                int count = length & 0x7F;
                // In long form, 81 03 means one length byte giving 3. A count of zero, over three,
                // or more than the bytes left ends the parse.
                if (count == 0 || count > 3 || count > data.length - i) {
                    break;
                }
                length = 0;
                for (int n = 0; n < count; n++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            if (length > data.length - i) {
                break;
            }
            // Only the tag is upper-cased; the value keeps the input's case.
            String value = hex.substring(2 * i, 2 * (i + length));
            tags.put(tag, value);
            if (tag.equals("C4")) {
                tags.put("maskedPAN", value);
            }
            i += length;
        }
        return tags;
    }
}

package unnamed;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Takes the reader's data frames, one reply each, and reports what they carry.
 */
final class ReaderContext {
    // a piece of the swipe decryption key (see CardData)
    static final byte[] sessionKey = {-96, -98, -23, 126};

    final ReaderController controller;

    /**
     * -1 means no frame recorded yet; bufferPacket compares this with each new frame's type.
     */
    private int sequence = -1;

    ReaderContext(ReaderController controller) {
        this.controller = controller;
    }

    // the type of the last recorded frame, -1 after reset()
    int getSequence() {
        return sequence;
    }

    void reset() {
        sequence = -1;
    }

    /**
     * Acts on one reply by its type: 80 the probe was answered (a secure reader), 122 a card
     * read, 124 the reader asks for the amount, 4 an online request, 0x42 a transaction result
     * and 12 a cancelled operation. Other types are ignored.
     */
    void record(DataFrame frame) {
        // The response timer stops on any reply, including types that are ignored below.
        ReaderController.responseTimer.stop();
        sequence = frame.getType();
        byte[] data = frame.getData();
        switch (frame.getType()) {
            case 80:
                controller.resetConnection();
                break;
            case 122:
                recordCard(data);
                break;
            case 124:
                controller.startPaymentIfReady();
                break;
            case 4:
                ReaderController.notifyOnlineRequest(HexCodec.toHex(data));
                break;
            case 0x42:
                // An empty frame, or a result byte outside ResultData's ordinals, is dropped with
                // no callback.
                if (data.length == 0 || data[0] < 0 || data[0] >= ResultData.values().length) {
                    break;
                }
                // The bytes after the index byte are the tag data, sent to the listener both
                // parsed and as raw hex.
                String batch = HexCodec.toHex(Arrays.copyOfRange(data, 1, data.length));
                ReaderController.notifyIoResult(ResultData.values()[data[0]], Transport.parseTags(batch));
                ReaderController.notifyBatchData(batch);
                break;
            case 12:
                ReaderController.notifyCancelled();
                break;
            default:
                break;
        }
    }

    // data[0]: 0 no card, 1 a swipe record, 2 the chip's TLV
    private void recordCard(byte[] data) {
        if (data.length == 0) {
            return;
        }
        // A one-byte frame leaves rest empty.
        byte[] rest = Arrays.copyOfRange(data, 1, data.length);
        if (data[0] == 0) {
            ReaderController.notifyCardData(RequestData.NO_CARD, new Hashtable());
        } else if (data[0] == 1) {
            Hashtable table = CardData.toHashtable(new CardData(this, rest, data[0]));
            // Only an empty formatID marks a bad swipe; a null or any other value counts as a
            // card.
            RequestData kind = "".equals(table.get("formatID")) ? RequestData.BAD_SWIPE : RequestData.MAG_CARD;
            ReaderController.notifyCardData(kind, table);
        } else if (data[0] == 2) {
            ReaderController.notifyCardData(RequestData.ICC, Transport.parseTags(HexCodec.toHex(rest)));
        }
    }
}

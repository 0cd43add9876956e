package unnamed;

import java.util.Arrays;

/**
 * A data frame: on the wire MARK, the type, the data length in two bytes (high first), the data
 * and a Checksum.compute byte over the type, length and data. Also a piece of the swipe
 * decryption key (see CardData).
 */
final class DataFrame extends Frame {
    static final byte[] value = {-91, -80, 59, -99};

    static final byte MARK = 0x02;

    private final byte type;
    private final byte[] data;

    DataFrame(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    byte getType() {
        return type;
    }

    int getLength() {
        return data.length;
    }

    byte[] getData() {
        return data;
    }

    @Override
    byte[] encode() {
        // The frame adds five bytes: MARK, type, two length bytes and the checksum. For example, 3
        // data bytes make an 8-byte frame.
        byte[] wire = new byte[data.length + 5];
        wire[0] = MARK;
        wire[1] = type;
        wire[2] = (byte) (data.length >> 8);
        wire[3] = (byte) data.length;
        System.arraycopy(data, 0, wire, 4, data.length);
        // MARK is left out, so the checksum covers wire[1] up to the byte before the checksum
        // itself.
        wire[wire.length - 1] = Checksum.compute(Arrays.copyOfRange(wire, 1, wire.length - 1));
        return wire;
    }
}

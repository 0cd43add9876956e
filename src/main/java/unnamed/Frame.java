package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A frame between the phone and the reader: a DataFrame or a ControlFrame, told apart on the wire
 * by their first byte. Also a piece of the swipe decryption key (see CardData).
 */
abstract class Frame {
    static final byte[] value = {-97, 75, -103, -15};

    // the frame's bytes as they go on the wire
    abstract byte[] encode();

    /**
     * Reads one frame. Returns null for a byte that starts no frame and for a data frame whose
     * checksum does not match; throws EOFException at the end of the stream.
     */
    static Frame read(InputStream in) throws IOException {
        // A new wrapper per call loses no bytes, because DataInputStream keeps no buffer of its
        // own.
        DataInputStream stream = new DataInputStream(in);
        int mark = stream.read();
        if (mark < 0) {
            throw new EOFException();
        }
        // The int is cast to byte because the marks are signed byte constants.
        if ((byte) mark == ControlFrame.MARK) {
            byte command = stream.readByte();
            return new ControlFrame(command, stream.readByte());
        }
        // An unknown byte is consumed and yields null, so the caller moves on one byte at a time.
        if ((byte) mark != DataFrame.MARK) {
            return null;
        }
        byte type = stream.readByte();
        // The length is read unsigned, from 0 to 65535, matching the two length bytes that
        // DataFrame.encode writes.
        byte[] data = new byte[stream.readUnsignedShort()];
        stream.readFully(data);
        byte check = stream.readByte();
        DataFrame frame = new DataFrame(type, data);
        byte[] wire = frame.encode();
        // The checksum is recomputed by re-encoding the frame. A mismatch returns null only after
        // the whole frame has been consumed.
        return wire[wire.length - 1] == check ? frame : null;
    }
}

package unnamed;

/**
 * A control frame: on the wire MARK, the command it concerns and a code. The reader's codes are
 * 0xF0 and 0xF2 (acknowledged), 0xF1 (refused), 0xF3 (timed out), 0xF4 (ignored), 0xF5 (battery
 * low) and 0xF6 (battery critically low). Also a piece of the swipe decryption key (see
 * CardData).
 */
final class ControlFrame extends Frame {
    static final byte[] value = {86, -93, -5, -82};

    static final byte MARK = 0x06;

    private final byte command;
    private final byte code;

    /**
     * The first argument is the command byte that this frame concerns.
     */
    ControlFrame(byte value, byte code) {
        this.command = value;
        this.code = code;
    }

    // the command this frame concerns, as a signed byte
    byte getValue() {
        return command;
    }

    // the code as a signed byte, so 0xF0 reads -16
    byte getCode() {
        return code;
    }

    @Override
    byte[] encode() {
        // The frame has three bytes with no length and no checksum, so Frame.read takes exactly
        // two bytes after MARK.
        return new byte[] { MARK, command, code };
    }
}

package unnamed;

/**
 * The audio-jack link. No public method opens it, so no audio link is ever open: frames are not
 * sent, and the reader's control frames have nothing to act on.
 */
final class AudioController {
    private AudioController() {
    }

    // false: no audio link is open
    static boolean sendFrame(Frame frame) {
        return false;
    }

    /**
     * There is nothing to acknowledge, since no command is ever pending on this link.
     */
    static void acknowledge() {
    }

    // no command is pending on a link that is not open; outside the byte range, so it matches none
    static int getCommand() {
        return KeyConstants.NO_COMMAND;
    }

    /**
     * Control frames are dropped, since no audio link is open.
     */
    static void handleFrame(ControlFrame frame) {
    }

    static void reset() {
    }
}

package unnamed;

/**
 * Sends raw data: as a string through the remote session when it is active,
 * otherwise as a type -128 command.
 */
final class SendRawBytesTask implements Runnable {
    private ReaderController terminal;
    private final String str;
    private final byte[] data;

    SendRawBytesTask(ReaderController terminal, String str, byte[] data) {
        this.terminal = terminal;
        this.str = str;
        this.data = data;
    }

    @Override
    public void run() {
        // Nothing is sent while the controller is not ready, and no error is reported.
        if (!terminal.isReady()) {
            return;
        }

        // In remote mode only the string is used and the byte array is ignored; locally it is the
        // reverse.
        if (ReaderController.secureMode) {
            ReaderController.secureController.sendRaw(str);
        } else if (!terminal.sendFrame(new DataFrame((byte) -128, data))) {
            ReaderController.notifyError(ErrorCode.DEVICE_BUSY);
        }
    }
}

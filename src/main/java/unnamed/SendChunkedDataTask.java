package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Sends one chunk of a data block as a type 104 command, prefixed by the header byte,
 * the number of 240-byte chunks and the sequence number.
 * Not available while a remote session is active.
 */
final class SendChunkedDataTask implements Runnable {
    private ReaderController terminal;
    private final byte[] bytes;
    private final int count;

    SendChunkedDataTask(ReaderController terminal, byte[] bytes, int count) {
        this.terminal = terminal;
        this.bytes = bytes;
        this.count = count;
    }

    @Override
    public void run() {
        if (!terminal.isReady()) {
            return;
        }

        // In remote mode this command is refused with CMD_NOT_AVAILABLE and nothing is sent.
        if (ReaderController.secureMode) {
            ReaderController.notifyError(ErrorCode.CMD_NOT_AVAILABLE);
        } else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(ReaderController.modelFlag);
            // The chunk count comes from dataToSend, not from bytes: 481 bytes gives
            // ceil(481/240) = 3; only the low byte is written.
            outputStream.write((int) Math.ceil((double) ReaderController.dataToSend.length / 240.0));
            // The sequence is shared with SendEncryptedDataTask through dataOffset, so
            // interleaving the two changes each other's numbering.
            int sequence = ReaderController.dataOffset + 1;
            ReaderController.dataOffset = sequence;
            outputStream.write(sequence);
            outputStream.write(bytes, 0, count);
            // The timer starts before sending and keeps running if the send fails.
            ReaderController.responseTimer.start();

            if (!terminal.sendFrame(new DataFrame((byte) 104, outputStream.toByteArray()))) {
                ReaderController.notifyError(ErrorCode.DEVICE_BUSY);
            }
        }
    }
}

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

    SendChunkedDataTask(ReaderController terminal, byte[] bs, int i) {
        this.terminal = terminal;
        this.bytes = bs;
        this.count = i;
    }

    @Override
    public void run() {
        if (!terminal.isReady()) {
            return;
        }

        // In remote mode this command is refused with CMD_NOT_AVAILABLE and nothing is sent.
        if (ReaderController.remoteActive) {
            ReaderController.reportError(ErrorCode.CMD_NOT_AVAILABLE);
        } else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(GlobalSettings.chunkHeader);
            // The chunk count comes from outgoingBulkData, not from bytes: 481 bytes gives
            // ceil(481/240) = 3; only the low byte is written.
            outputStream.write((int) Math.ceil((double) ReaderController.outgoingBulkData.length / 240.0));
            // The sequence is shared with SendEncryptedDataTask through chunkSequence, so
            // interleaving the two changes each other's numbering.
            int sequence = ReaderController.chunkSequence + 1;
            ReaderController.chunkSequence = sequence;
            outputStream.write(sequence);
            outputStream.write(bytes, 0, count);
            // The timer starts before sending and keeps running if the send fails.
            ReaderController.responseTimer.start();

            if (!ReaderController.sendCommand(new ReaderCommand((byte) 104, outputStream.toByteArray()))) {
                ReaderController.reportError(ErrorCode.DEVICE_BUSY);
            }
        }
    }
}

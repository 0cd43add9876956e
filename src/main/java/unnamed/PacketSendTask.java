/*
 * Sends one chunk of the shared outgoing buffer as a frame of type 0x42, reporting DEVICE_BUSY
 * through the owner when sendFrame returns false.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

final class PacketSendTask implements Runnable {
    private ReaderController owner;
    private final int chunkSize;
    private final byte[] data;
    private final int length;

    PacketSendTask(ReaderController owner, int chunkSize, byte[] data, int length) {
        this.owner = owner;
        this.chunkSize = chunkSize;
        this.data = data;
        this.length = length;
    }

    @Override
    public final void run() {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        outStream.write(ReaderController.modelFlag);
        // The header is the model flag, the total chunk count and a sequence byte; a 250-byte
        // buffer with chunkSize 100 gives ceil(2.5) = 3 chunks. ByteArrayOutputStream.write(int)
        // keeps only the low 8 bits of each value.
        int len = (int) Math.ceil((double) ReaderController.dataToSend.length / chunkSize);
        outStream.write(len);
        // The shared counter is incremented before it is written, so each run sends the next value
        // and consecutive chunks carry consecutive sequence bytes.
        ReaderController.dataOffset = ReaderController.dataOffset + 1;
        outStream.write(ReaderController.dataOffset);
        outStream.write(data, 0, length);
        DataFrame frame = new DataFrame((byte) 0x42, outStream.toByteArray());
        if (!this.owner.sendFrame(frame)) {
            this.owner.notifyError(ErrorCode.DEVICE_BUSY);
        }
    }
}

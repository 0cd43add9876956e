package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Sends a data block.
 *
 * With an active remote session the data goes through the session as a Hashtable;
 * the encryption entries are converted to their names first when a table is present.
 * Otherwise one chunk is sent as a type 66 command, prefixed by the header byte,
 * the number of 240-byte chunks and the sequence number.
 */
final class SendEncryptedDataTask implements Runnable {
    private ReaderController terminal;
    private final Hashtable table;
    private final byte[] content;
    private final int contentLength;

    SendEncryptedDataTask(ReaderController terminal, Hashtable table, byte[] content, int length) {
        this.terminal = terminal;
        this.table = table;
        this.content = content;
        this.contentLength = length;
    }


    @Override
    public void run() {
        if (!terminal.isReady()) {
            return;
        }

        // In remote mode the method always returns from this block; the local command is only
        // built otherwise.
        if (ReaderController.secureMode) {
            Hashtable ohaTable;

            if (table != null) {
                // Each key's enum value is replaced in place by its name, which changes the
                // caller's table.
                try {
                    if (table.containsKey("encryptionMethod")) {
                        table.put("encryptionMethod", EncryptionNames.methodName((EncryptionMethod) table.get("encryptionMethod")));
                    }

                    if (table.containsKey("encryptionKeySource")) {
                        table.put("encryptionKeySource", EncryptionNames.keySourceName((EncryptionKeySource) table.get("encryptionKeySource")));
                    }

                    if (table.containsKey("encryptionPaddingMethod")) {
                        table.put("encryptionPaddingMethod", EncryptionNames.paddingName((EncryptionPaddingMethod) table.get("encryptionPaddingMethod")));
                    }

                    if (table.containsKey("keyUsage")) {
                        table.put("keyUsage", EncryptionNames.keyUsageName((KeyUsage) table.get("keyUsage")));
                    }

                    ReaderController.secureController.sendData(table);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    ReaderController.notifyError(ErrorCode.INPUT_INVALID);
                    return;
                }
            } else {
                // With no table, the whole dataToSend goes through the session under the key
                // "data".
                ohaTable = new Hashtable();
                ohaTable.put("data", ReaderController.dataToSend);
                ReaderController.secureController.sendData(ohaTable);
                return;
            }
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ReaderController.modelFlag);
        // The chunk count comes from the full dataToSend, not from content: 500 bytes gives
        // ceil(500/240) = 3; the stream keeps only the low byte.
        stream.write((int) Math.ceil((double) ReaderController.dataToSend.length / 240.0));

        // The sequence number is advanced before sending, so the first chunk after a reset of
        // dataOffset to 0 carries 1.
        int sequence = ReaderController.dataOffset + 1;
        ReaderController.dataOffset = sequence;
        stream.write(sequence);
        stream.write(content, 0, contentLength);
        // The response timer is started before sending and is not stopped when sendFrame fails.
        ReaderController.responseTimer.start();

        if (!terminal.sendFrame(new DataFrame((byte) 66, stream.toByteArray()))) {
            ReaderController.notifyError(ErrorCode.DEVICE_BUSY);
        }
    }
}

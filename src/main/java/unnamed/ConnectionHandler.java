package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * Drives a secure reader: a reader that answered the probe. Each request goes as one data frame
 * whose data is its parameter table as key/value pairs, each key and value its length in two bytes
 * (high first) then its text. The replies come back through ReaderContext, as from any reader.
 */
final class ConnectionHandler {
    private final Transport transport;

    // requests go out only while the session is active
    private boolean active = false;

    ConnectionHandler(Context context, Transport transport) {
        this.transport = transport;
    }

    // Bluetooth 2: the link is ready again and the reader gets the session keys
    void connect(byte[] keyG, byte[] keyE) {
        // Both keys go in one type-80 frame, keyG's bytes first and keyE's after.
        open(concat(keyG, keyE));
    }

    // Bluetooth 4: the session continues on the GATT connection that KeyConstants opened
    void connectBluetooth4(String name, String address, Bluetooth4Device device, byte[] keyA) {
        // Only keyA is sent; the name, address and device are not used here.
        open(keyA);
    }

    void startSerial() {
        // A serial session sends no keys; it is only marked active and reported connected.
        active = true;
        transport.reportConnected();
    }

    private void open(byte[] keys) {
        // This is set before the key frame is sent, so the link is marked ready when that frame
        // goes out.
        ReaderController.connection.ready = true;
        active = true;
        transport.send(new DataFrame((byte) 80, keys));
        transport.reportConnected();
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void checkCard(Hashtable parameters) {
        request((byte) 122, parameters);
    }

    // true when the request was sent
    boolean processPayment(Hashtable parameters) {
        return request((byte) 124, parameters);
    }

    void sendData(Hashtable parameters) {
        request((byte) 0x42, parameters);
    }

    void sendPin(String pin) {
        request((byte) 0x80, table("pin", pin));
    }

    void setBacklight(boolean enabled) {
        request((byte) 68, table("backlight", String.valueOf(enabled)));
    }

    void stopPayment() {
        // An empty table encodes to no data, so the frame carries a zero length.
        request((byte) 12, new Hashtable());
    }

    // ends the session
    void stopBluetooth4() {
        // The stop request is sent while the session is still active, because clearing active
        // first would make request drop it.
        stopPayment();
        active = false;
    }

    void sendParameters(Hashtable parameters) {
        request((byte) 80, parameters);
    }

    void sendParameter(String parameter) {
        request((byte) 80, table("parameter", parameter));
    }

    void sendRaw(String text) {
        // Unlike request, this sends the text as raw UTF-8 rather than as a key/value table.
        if (active) {
            transport.send(new DataFrame((byte) 0x80, text.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private boolean request(byte type, Hashtable parameters) {
        // This short-circuits: while inactive, no frame is built or sent and the result is false.
        return active && transport.send(new DataFrame(type, encode(parameters)));
    }

    private static Hashtable table(String key, String value) {
        Hashtable parameters = new Hashtable();
        parameters.put(key, value);
        return parameters;
    }

    // byte arrays go as hex, every other value as its text
    static byte[] encode(Hashtable parameters) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The pairs go out in the table's iteration order, which Hashtable does not define.
        for (Object item : parameters.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object value = entry.getValue();
            writeText(out, entry.getKey().toString());
            // A value is never null here, because Hashtable refuses null keys and values.
            writeText(out, value instanceof byte[] ? HexCodec.toHex((byte[]) value) : value.toString());
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // ByteArrayOutputStream.write keeps the low eight bits of each call, so a 300-byte text
        // writes 0x01 then 0x2C.
        out.write(bytes.length >> 8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    static byte[] concat(byte[] a, byte[] b) {
        // Either array may be empty; a null one throws NullPointerException.
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}

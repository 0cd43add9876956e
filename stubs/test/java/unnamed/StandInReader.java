package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the card reader, a device that can't be had here. It attaches to Robolectric's
 * Bluetooth socket (Bluetooth 2) or shadow GATT (Bluetooth 4), speaks the project's frames, and
 * answers as a reader does: it acknowledges each command, refuses the probe (or answers it when
 * secure), answers a card read with the swipe record it was given, asks for the amount after 124,
 * answers the payment with an online request, acknowledges each data block and answers the last
 * with the transaction result. It records what it was sent for the tests and the example to read.
 */
final class StandInReader {
    static final String NAME = "Reader-01";
    static final String ADDRESS = "00:11:22:33:44:55";

    // a secure reader answers the probe and takes key/value requests
    volatile boolean secure = false;
    // the swipe record a card read gives; null: no card
    volatile byte[] swipe;
    // when set, the next command is answered with this control code instead of an acknowledgement
    volatile int nextCode = 0;

    // what the phone sent: every data frame, the backlight state, the 12 digits, the data blocks
    final List<DataFrame> received = Collections.synchronizedList(new ArrayList<>());
    volatile Boolean backlight;
    volatile byte[] digits;
    final List<byte[]> blocks = Collections.synchronizedList(new ArrayList<>());

    private final BluetoothAdapter adapter;
    final BluetoothDevice device;
    private InputStream sink;
    private OutputStream feeder;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private final LinkedBlockingQueue<Object> incoming = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::serve, "stand-in-reader");
    private volatile boolean running = true;

    private StandInReader(Context context) {
        Application app = (Application) context.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
    }

    // a reader bonded to the phone, listening on the RFCOMM socket
    static StandInReader pairBluetooth2(Context context) throws IOException {
        StandInReader reader = new StandInReader(context);
        shadowOf(reader.adapter).setBondedDevices(Collections.singleton(reader.device));
        // Robolectric hands every caller the same socket: the phone's end and this one
        android.bluetooth.BluetoothSocket socket = reader.device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        reader.sink = shadowOf(socket).getOutputStreamSink();
        reader.feeder = shadowOf(socket).getInputStreamFeeder();
        reader.thread.start();
        return reader;
    }

    // a reader advertising to Bluetooth 4 scans, serving its GATT service once connected
    @SuppressWarnings("deprecation")
    static StandInReader advertiseBluetooth4(Context context) {
        StandInReader reader = new StandInReader(context);
        shadowOf(reader.device).setGattConnectionInterceptor(reader.incoming::add);
        shadowOf(reader.adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(reader.device, null, -50, 0));
        reader.thread.start();
        return reader;
    }

    // the last data frame of that type that the phone sent, waiting up to 5 s for one
    DataFrame awaitFrame(int type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            synchronized (received) {
                for (int n = received.size() - 1; n >= 0; n--) {
                    if (received.get(n).getType() == (byte) type) {
                        return received.get(n);
                    }
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the reader got no frame " + type);
    }

    // the reader asks for the amount on its own, as before a payment has been started
    void askAmount() {
        incoming.add((Runnable) () -> reply(new DataFrame((byte) 124, new byte[0])));
    }

    // the reader goes away; its end of the link closes
    void stop() throws InterruptedException {
        running = false;
        thread.join();
        try {
            if (feeder != null) {
                feeder.close();
            }
        } catch (IOException e) {
            // closed already
        }
    }

    private void serve() {
        while (running) {
            try {
                Object next = sink != null && sink.available() > 0 ? Frame.read(sink) : incoming.poll();
                if (next instanceof BluetoothGatt) {
                    serveGatt((BluetoothGatt) next);
                } else if (next instanceof Runnable) {
                    ((Runnable) next).run();
                } else if (next instanceof Frame) {
                    answer((Frame) next);
                } else {
                    Thread.sleep(2);
                }
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void serveGatt(BluetoothGatt connected) {
        gatt = connected;
        BluetoothGattService service = new BluetoothGattService(Bluetooth4Device.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(Bluetooth4Device.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(Bluetooth4Device.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        // what the phone writes arrives here, one or more whole frames a write
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(Bluetooth4Device.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                InputStream frames = new ByteArrayInputStream(value);
                try {
                    while (frames.available() > 0) {
                        incoming.add(Frame.read(frames));
                    }
                } catch (IOException e) {
                    // a frame cut short is dropped
                }
                return super.setValue(value);
            }
        };
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(ADDRESS);
    }

    @SuppressWarnings("deprecation")
    private void reply(Frame frame) {
        byte[] wire = frame.encode();
        try {
            if (gatt != null) {
                notify.setValue(wire);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, wire);
            } else {
                feeder.write(wire);
                feeder.flush();
            }
        } catch (IOException e) {
            running = false;
        }
    }

    private void control(DataFrame frame, int code) {
        reply(new ControlFrame(frame.getType(), (byte) code));
    }

    // acts on one command; the frame is recorded once it has been answered
    private void answer(Frame frame) {
        if (!(frame instanceof DataFrame)) {
            return;
        }
        DataFrame command = (DataFrame) frame;
        try {
            int type = command.getType() & 0xFF;
            if (type == 80 && !secure) {
                control(command, 0xF1);
            } else if (type == 80 && command.getLength() == 1) {
                reply(new DataFrame((byte) 80, new byte[0]));
            } else if (nextCode != 0) {
                control(command, nextCode);
                nextCode = 0;
            } else {
                control(command, 0xF0);
                if (!secure) {
                    answerCommand(type, command.getData());
                } else if (type != 80) {
                    answerRequest(type, pairs(command.getData()));
                }
            }
        } finally {
            received.add(command);
        }
    }

    private void answerCommand(int type, byte[] data) {
        switch (type) {
            case 122:
                cardRead();
                break;
            case 124:
                reply(new DataFrame((byte) 124, new byte[0]));
                break;
            case 4:
                // 6 bytes amount, 6 bytes cashback, 2 bytes currency, the transaction type
                onlineRequest(HexCodec.toHex(Arrays.copyOfRange(data, 0, 6)), HexCodec.toHex(Arrays.copyOfRange(data, 12, 14)), data[14]);
                break;
            case 0x42:
                // model flag, block count, sequence number, then the block
                blocks.add(Arrays.copyOfRange(data, 3, data.length));
                if (data[2] == data[1]) {
                    result();
                }
                break;
            case 68:
                backlight = data[0] == 0;
                break;
            case 0x80:
                digits = data;
                break;
            case 12:
                reply(new DataFrame((byte) 12, new byte[0]));
                break;
            default:
                break;
        }
    }

    private void answerRequest(int type, Hashtable<String, String> request) {
        switch (type) {
            case 122:
                cardRead();
                break;
            case 124:
                String amount = request.get("amount").replace(".", "");
                onlineRequest(("000000000000" + amount).substring(amount.length()),
                        ("0000" + request.get("currencyCode")).substring(request.get("currencyCode").length()),
                        "GOODS".equals(request.get("transactionType")) ? 0x04 : 0);
                break;
            case 0x42:
                blocks.add(HexCodec.toBytes(request.get("data")));
                result();
                break;
            case 68:
                backlight = Boolean.valueOf(request.get("backlight"));
                break;
            case 0x80:
                digits = request.get("pin").getBytes(StandardCharsets.UTF_8);
                break;
            default:
                break;
        }
    }

    private void cardRead() {
        byte[] record = swipe;
        reply(new DataFrame((byte) 122, record == null ? new byte[1] : ConnectionHandler.concat(new byte[] { 1 }, record)));
    }

    // the online request: amount, currency and transaction type as TLV
    private void onlineRequest(String amountHex, String currencyHex, int kind) {
        String tlv = "9F0206" + amountHex + "5F2A02" + currencyHex + "9C01" + HexCodec.toHex((byte) kind);
        reply(new DataFrame((byte) 4, HexCodec.toBytes(tlv)));
    }

    // the host's answer (tag 8A "00" approves) decides the result; the batch echoes it
    private void result() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        synchronized (blocks) {
            for (byte[] block : blocks) {
                all.write(block, 0, block.length);
            }
        }
        String code = (String) Transport.parseTags(HexCodec.toHex(all.toByteArray())).get("8A");
        ResultData result = "3030".equals(code) ? ResultData.APPROVED : ResultData.DECLINED;
        byte[] batch = HexCodec.toBytes("8A02" + (code == null ? "0000" : code));
        reply(new DataFrame((byte) 0x42, ConnectionHandler.concat(new byte[] { (byte) result.ordinal() }, batch)));
    }

    // a secure request's key/value pairs, each its length in two bytes (high first) then its text
    static Hashtable<String, String> pairs(byte[] data) {
        Hashtable<String, String> table = new Hashtable<>();
        ByteBuffer in = ByteBuffer.wrap(data);
        while (in.hasRemaining()) {
            table.put(text(in), text(in));
        }
        return table;
    }

    private static String text(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort() & 0xFFFF];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

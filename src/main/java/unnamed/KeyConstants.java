package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth link to the reader: an RFCOMM socket (Bluetooth 2) or a GATT session (Bluetooth
 * 4). Control frames from the reader go to the controller's handleFrame, data frames to
 * bufferPacket. Also holds the session keys of a secure reader and a piece of the swipe
 * decryption key (see CardData).
 */
final class KeyConstants {
    static final byte[] keyA = {101, 88, -114, -118, -53, -114, 92, 12};
    static final byte[] keyB = {90, 32, 110, 104};
    static final byte[] keyE = {41, 4, 88, -7, -128, 34, -22, 3};
    static final byte[] keyG = {-26, 49, 19, -61, -78, 111, 116, 91};

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // outside the byte range, so no frame's command matches it
    static final int NO_COMMAND = 256;

    // the connected reader
    static BluetoothDevice device;

    private final Context context;
    private final ReaderController controller;

    /**
     * volatile, because the link thread sets this field while other threads read it in send.
     */
    volatile boolean ready = false;
    String deviceName;
    String deviceAddress;

    /**
     * volatile, because the link thread and GATT callbacks update it while other threads read it
     * through getCommand.
     */
    private volatile int command = NO_COMMAND;

    private BluetoothSocket socket;
    private OutputStream output;
    private Thread reader;

    private BluetoothLeScanner scanner;
    private ScanCallback scan;
    private BluetoothGatt gatt;
    private Bluetooth4Device session;

    KeyConstants(Context context, ReaderController controller) {
        this.context = context;
        this.controller = controller;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Bluetooth 2: connects, on a thread of its own, to the bonded device that matches the name
     * and address (null matches any), sends the probe, then reads the reader's frames until the
     * link ends.
     */
    void start(final String name, final String address) {
        // The connect and the read loop both block, so they run off the caller's thread.
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream input;
                try {
                    BluetoothDevice found = null;
                    // Only bonded devices are considered; a SecurityException from this call is
                    // caught below.
                    for (BluetoothDevice bonded : adapter().getBondedDevices()) {
                        if ((name == null || name.equals(bonded.getName())) && (address == null || address.equals(bonded.getAddress()))) {
                            found = bonded;
                            break;
                        }
                    }
                    // With no match, COMM_ERROR is reported and the thread ends without opening a
                    // socket.
                    if (found == null) {
                        ReaderController.notifyError(ErrorCode.COMM_ERROR);
                        return;
                    }
                    socket = found.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    // The device is recorded only after both streams exist, because opened sends
                    // the probe through output.
                    opened(found);
                } catch (IOException | SecurityException e) {
                    ReaderController.notifyError(ErrorCode.COMM_ERROR);
                    return;
                }
                try {
                    while (true) {
                        // dispatch ignores a null frame (an unknown byte or a bad checksum), and
                        // reading goes on.
                        dispatch(Frame.read(input));
                    }
                } catch (IOException e) {
                    // the link ended: stopped here, or closed by the reader
                }
                // Reached on any read failure, including the one caused when stop closes the
                // socket.
                ready = false;
                ReaderController.closeSession();
            }
        }, "reader-link");
        reader.start();
    }

    // the link is up: the reader is recorded and probed (data frame 80 with the model flag)
    private void opened(BluetoothDevice found) {
        device = found;
        deviceName = found.getName();
        deviceAddress = found.getAddress();
        ready = true;
        // ready is set before the probe because send refuses every frame while ready is false.
        send(new DataFrame((byte) 80, new byte[] { ReaderController.modelFlag }));
    }

    private void dispatch(Frame frame) {
        if (frame instanceof ControlFrame) {
            controller.handleFrame((ControlFrame) frame);
        } else if (frame instanceof DataFrame) {
            ReaderController.bufferPacket((DataFrame) frame);
        }
    }

    /**
     * Bluetooth 4: scans, reports each reader found, and connects to the one that the options
     * pick (the first whose name starts with their prefix; with no prefix, the first).
     */
    void start(String name, String address, final BluetoothOptions options, Object unused) {
        // A null options object acts as a null prefix, so the first reader found is taken.
        final String prefix = options == null ? null : options.getNamePrefix();
        scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice found = result.getDevice();
                ReaderController.onDeviceFound(found);
                String foundName = found.getName();
                // gatt == null blocks a second connect from results delivered before stopScan
                // takes effect. Unnamed devices never match a prefix.
                if (gatt == null && (prefix == null || (foundName != null && foundName.startsWith(prefix)))) {
                    // Scanning stops before connecting, so only one GATT link is opened.
                    scanner.stopScan(this);
                    // autoConnect false connects now, and TRANSPORT_LE forces the low-energy
                    // transport.
                    gatt = found.connectGatt(context, false, new GattLink(), BluetoothDevice.TRANSPORT_LE);
                }
            }
        };
        try {
            scanner = adapter().getBluetoothLeScanner();
            scanner.startScan(scan);
        } catch (RuntimeException e) {
            ReaderController.notifyError(ErrorCode.COMM_ERROR);
        }
    }

    private final class GattLink extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            // Services are discovered only once connected; onServicesDiscovered then builds the
            // session.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                link.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && session != null) {
                stopBluetooth4();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            BluetoothGattService service = link.getService(Bluetooth4Device.SERVICE);
            if (service == null) {
                ReaderController.notifyError(ErrorCode.COMM_ERROR);
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(Bluetooth4Device.NOTIFY);
            // Both steps are needed: the local flag routes notifications to this callback, and the
            // descriptor write tells the reader to send them.
            link.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(Bluetooth4Device.CLIENT_CONFIG);
            // A characteristic without the descriptor gets only the local flag.
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                link.writeDescriptor(config);
            }
            // The session is set before opened, so the probe goes out over GATT rather than the
            // socket.
            session = new Bluetooth4Device(link, notify, service.getCharacteristic(Bluetooth4Device.WRITE));
            opened(link.getDevice());
        }

        // the form that every API level calls; from API 33 on, the three-argument form calls it
        @Override
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic) {
            // One notification may carry several frames, and each is read from the value in turn.
            InputStream frames = new ByteArrayInputStream(characteristic.getValue());
            try {
                while (frames.available() > 0) {
                    dispatch(Frame.read(frames));
                }
            } catch (IOException e) {
                // a frame cut short: the rest of the notification is dropped
            }
        }
    }

    Bluetooth4Device findBluetooth4() {
        return session;
    }

    // ends the Bluetooth 4 session: the scan stops, the GATT connection closes
    void stopBluetooth4() {
        ready = false;
        // This is cleared because no reply can arrive any more for the pending command.
        command = NO_COMMAND;
        if (scanner != null && scan != null) {
            scanner.stopScan(scan);
        }
        // cleared first, so the disconnect callback finds no session left to end
        BluetoothGatt link = gatt;
        gatt = null;
        session = null;
        if (link != null) {
            link.disconnect();
            link.close();
            // closeSession runs only when a GATT link existed, so a stop before connecting reports
            // no close.
            ReaderController.closeSession();
        }
    }

    /**
     * Sends one frame; false when the link is not ready or the write fails. The frame's command
     * is pending until it is acknowledged or answered.
     */
    synchronized boolean send(Frame frame) {
        if (!ready) {
            return false;
        }
        // The command is recorded before the write, so a quick reply finds it already pending. Any
        // other Frame subclass throws ClassCastException here, outside the try.
        command = frame instanceof DataFrame ? ((DataFrame) frame).getType() : ((ControlFrame) frame).getValue();
        byte[] wire = frame.encode();
        try {
            if (session != null) {
                session.write.setValue(wire);
                // For GATT, true means the write was started, not that the reader received it.
                return session.gatt.writeCharacteristic(session.write);
            }
            output.write(wire);
            output.flush();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    int getCommand() {
        return command;
    }

    // the pending command is done; an acknowledged data block is followed by the next one
    void acknowledge() {
        // The command is read and then cleared, so a block sent below can set its own pending
        // command.
        int done = command;
        command = NO_COMMAND;
        // 0x42 is the type that ConnectionHandler.sendData uses; in secure mode the next block is
        // not sent from here.
        if (done == 0x42 && !ReaderController.secureMode) {
            controller.sendDataBlock();
        }
    }

    void handle(ControlFrame frame) {
        // Any control frame clears the pending command; the frame's contents are not read.
        command = NO_COMMAND;
    }

    void reset() {
        command = NO_COMMAND;
    }

    // closes the Bluetooth 2 link; the read loop then ends and closes the session
    void stop() {
        ready = false;
        try {
            if (socket != null) {
                // Closing the socket makes the blocked read throw, and that ends the read loop.
                socket.close();
            }
        } catch (IOException e) {
            // closed already
        }
        if (reader != null) {
            // An interrupt alone does not unblock a socket read; the close above does that.
            reader.interrupt();
        }
    }
}

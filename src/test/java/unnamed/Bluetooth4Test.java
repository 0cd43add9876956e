/*
 * Runs the controller's jobs against a StandInReader that advertises on the shadow GATT over
 * Bluetooth 4. connect() turns on the Bluetooth LE feature, starts a scan for the name "Reader"
 * and waits until the reader is found and the probe is refused. The reader gives Bluetooth2Test's
 * SWIPE, so a card read must give the same masked PAN on both links.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs over Bluetooth 4, with the stand-in reader on the shadow GATT.
 */
@RunWith(RobolectricTestRunner.class)
public class Bluetooth4Test extends ReaderTestBase {
    StandInReader reader;

    /**
     * Sets FEATURE_BLUETOOTH_LE on the shadow package manager, which decides whether
     * startBluetooth4 may run at all.
     */
    void bluetoothLe(boolean supported) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, supported);
    }

    // the reader is found by the scan and connected; it refuses the probe
    void connect() {
        bluetoothLe(true);
        reader = StandInReader.advertiseBluetooth4(RuntimeEnvironment.getApplication());
        reader.swipe = Bluetooth2Test.SWIPE;
        controller.startBluetooth4(new BluetoothOptions("Reader"));
        assertEquals(reader.device, await("onDeviceFound")[1]);
        await("onEvent");
    }

    /**
     * Stops the link only while the mode is still BLUETOOTH_4, because some tests never connect
     * and others stop it themselves.
     */
    @After
    public void disconnect() throws Exception {
        if (ReaderController.getCurrentMode() == ConnectionType.BLUETOOTH_4) {
            controller.stopBluetooth4();
        }
        if (reader != null) {
            reader.stop();
        }
    }

    @Test
    public void withoutBluetoothLeTheModeStaysNone() {
        bluetoothLe(false);
        // With the feature off, the start is refused with BTV4_NOT_SUPPORTED and the mode stays
        // NONE.
        controller.startBluetooth4(null);
        assertEquals(ErrorCode.BTV4_NOT_SUPPORTED, await("onError")[1]);
        assertEquals(ConnectionType.NONE, ReaderController.getCurrentMode());
    }

    @Test
    public void scanFindsTheReaderAndConnects() {
        connect();
        controller.startBluetooth4(null);
        assertEquals(ErrorCode.BTV4_ALREADY_STARTED, await("onError")[1]);
    }

    @Test
    public void cardReadGivesTheSwipedCard() {
        connect();
        controller.startCardRead();
        assertEquals("4761XXXXXXXX0010", ((Hashtable<?, ?>) await("onCardData")[2]).get("maskedPAN"));
    }

    @Test
    public void dataGoesIn80ByteBlocks() {
        connect();
        controller.sendEncryptedData(Bluetooth2Test.RESPONSE);
        assertEquals(ResultData.APPROVED, await("onResult")[1]);
        List<Integer> sizes = new ArrayList<>();
        synchronized (reader.blocks) {
            for (byte[] block : reader.blocks) {
                sizes.add(block.length);
            }
        }
        // The same 512-byte RESPONSE goes out here as 6 × 80 + 32 bytes, where Bluetooth 2 uses
        // 240-byte blocks.
        assertEquals(List.of(80, 80, 80, 80, 80, 80, 32), sizes);
    }

    @Test
    public void stopEndsTheSession() {
        connect();
        controller.stopBluetooth4();
        await("onDisconnected");
        assertEquals(ConnectionType.NONE, ReaderController.getCurrentMode());
    }
}

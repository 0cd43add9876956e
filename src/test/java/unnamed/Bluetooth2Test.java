/*
 * Runs the controller's jobs against a StandInReader connected over Bluetooth 2 on Robolectric's
 * socket, with a fresh connection made before each test and closed after it. Each test calls a
 * controller method, then checks two things: the frames the reader received, through awaitFrame
 * and the received list, and the listener calls recorded in calls, through await and find.
 * Bluetooth4Test reuses SWIPE and RESPONSE, so both links are checked against the same card record
 * and the same host answer.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs over Bluetooth 2, with the stand-in reader on Robolectric's socket.
 */
@RunWith(RobolectricTestRunner.class)
public class Bluetooth2Test extends ReaderTestBase {
    // a 0x16 swipe record: masked PAN 4761XXXXXXXX0010, expiry 2512, SMITH/JOHN
    static final byte[] SWIPE = CardReplyTest.record(108, 0, CardReplyTest.bytes(0x16, 16, 0x47, 0x61, 0x00, 0x10, 0x25, 0x12),
            8, "SMITH/JOHN^251210100000000".getBytes());
    // the host's answer, 512 bytes: tag 8A "00" (approved), then tag 91 with 504 bytes
    static final String RESPONSE = "8A023030" + "918201F8" + "00".repeat(504);

    /**
     * Set again before every test, so no test sees another test's connection or frames.
     */
    StandInReader reader;

    @Before
    public void connect() throws Exception {
        reader = connectBluetooth2(false);
    }

    @After
    public void disconnect() throws Exception {
        disconnectBluetooth2(reader);
    }

    /**
     * Waits for an onError call and returns element 1 of it, the ErrorCode that was passed.
     */
    ErrorCode error() {
        return (ErrorCode) await("onError")[1];
    }

    @Test
    public void connectAndDisconnect() {
        assertEquals(reader.device, find("onDeviceFound")[1]);
        controller.startBluetooth2();
        assertEquals(ErrorCode.BTV2_ALREADY_STARTED, error());

        controller.stopBluetooth2();
        await("onDisconnected");
        assertEquals(ConnectionType.NONE, ReaderController.getCurrentMode());
        // Clears the recorded calls so that the following error() sees the error from this second
        // stop, not the earlier BTV2_ALREADY_STARTED.
        calls.clear();
        controller.stopBluetooth2();
        assertEquals(ErrorCode.COMM_LINK_UNINITIALIZED, error());
    }

    @Test
    public void noBondedReaderIsACommError() throws Exception {
        controller.stopBluetooth2();
        await("onDisconnected");
        // Grants BLUETOOTH_CONNECT and empties the adapter's bonded set, so that starting again
        // fails only because no reader is bonded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(((android.bluetooth.BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter()).setBondedDevices(new java.util.HashSet<>());
        calls.clear();
        controller.startBluetooth2();
        assertEquals(ErrorCode.COMM_ERROR, error());
        controller.stopBluetooth2();
    }

    @Test
    public void cardReadGivesTheSwipedCard() throws Exception {
        controller.startCardRead();
        Object[] card = await("onCardData");
        // A card read goes out as frame 122 whose data is the single modelFlag byte.
        assertArrayEquals(new byte[] { ReaderController.modelFlag }, reader.awaitFrame(122).getData());
        assertEquals(RequestData.MAG_CARD, card[1]);
        assertEquals("4761XXXXXXXX0010", ((Hashtable<?, ?>) card[2]).get("maskedPAN"));
    }

    @Test
    public void paymentRunsToItsResult() throws Exception {
        assertTrue(controller.startPayment("12.50", "", "840", TransactionKind.GOODS, null));
        String tlv = (String) await("onRequestOnlineProcess")[1];
        // Frame 4 carries 12.50 as the 12 digits 000000001250, the empty second amount as twelve
        // zeros, currency 0840 and then 04, which is 6 + 6 + 2 + 1 bytes.
        assertEquals("000000001250" + "000000000000" + "0840" + "04", HexCodec.toHex(reader.awaitFrame(4).getData()));
        assertEquals("000000001250", ReaderController.parseResponseTags(tlv).get("9F02"));

        // RESPONSE is 4 + 4 + 504 = 512 bytes, so it goes out as 0x42 blocks of 240, 240 and 32
        // bytes with sequence numbers 1 to 3.
        controller.sendEncryptedData(RESPONSE);
        assertEquals(ResultData.APPROVED, await("onResult")[1]);
        // onMessage gets the hex that followed the result byte in the reader's 0x42 reply, in
        // lower case as HexCodec.toHex gives it.
        assertEquals("8a023030", await("onMessage")[1]);
        // the stand-in records the last block only after it has answered it with the result
        DataFrame last = reader.awaitFrame(0x42);
        // Polls for up to 5 seconds, 1000 × 5 ms, until the latest 0x42 frame's byte 2, its
        // sequence number, equals byte 1, which happens only for the last block.
        for (int i = 0; i < 1000 && last.getData()[2] != last.getData()[1]; i++) {
            Thread.sleep(5);
            last = reader.awaitFrame(0x42);
        }
        List<Integer> sizes = new ArrayList<>();
        List<Integer> sequence = new ArrayList<>();
        synchronized (reader.received) {
            for (DataFrame frame : reader.received) {
                if (frame.getType() == 0x42) {
                    // Each block's length minus the 3 header bytes is its payload size.
                    sizes.add(frame.getLength() - 3);
                    sequence.add((int) frame.getData()[2]);
                }
            }
        }
        assertEquals(List.of(240, 240, 32), sizes);
        assertEquals(List.of(1, 2, 3), sequence);
    }

    @Test
    public void amountAskedBeforeStartPaymentIsSentAtOnce() throws Exception {
        // The amount request arrives before startPayment, so ReaderContext's case 124 finds no
        // payment yet, and startPayment must then send frame 4 by itself.
        reader.askAmount();
        await("onAmountRequest");
        assertTrue(controller.startPayment("12.50", "", "840", TransactionKind.GOODS, null));
        await("onRequestOnlineProcess");
        // The same frame 4 as in paymentRunsToItsResult, checked by its length less one.
        assertEquals(14, reader.awaitFrame(4).getLength() - 1);
        synchronized (reader.received) {
            for (DataFrame frame : reader.received) {
                assertTrue(frame.getType() != 124);
            }
        }
    }

    @Test
    public void backlightCancelAndDigits() throws Exception {
        controller.setBacklight(true);
        reader.awaitFrame(68);
        assertEquals(Boolean.TRUE, reader.backlight);
        controller.setBacklight(false);
        // A 68 frame is already recorded from the first call, so awaitFrame(68) cannot show the
        // second one; the test polls the reader's backlight state for up to 5 seconds instead.
        for (int i = 0; i < 1000 && reader.backlight; i++) {
            Thread.sleep(5);
        }
        assertEquals(Boolean.FALSE, reader.backlight);

        controller.cancelOperation();
        await("onCancelled");

        controller.sendHexCommand("231224153000");
        reader.awaitFrame(0x80);
        // Each pair of hex digits arrives as its decimal value: "23" becomes 23 and "30" becomes
        // 30.
        assertArrayEquals(CardReplyTest.bytes(23, 12, 24, 15, 30, 0), reader.digits);
        // Five digits do not make whole pairs, so the command is refused before anything is sent.
        controller.sendHexCommand("12345");
        assertEquals(ErrorCode.INPUT_INVALID_FORMAT, error());
    }

    @Test
    public void dataThatIsNotWholeBlocksIsRefused() {
        // Five bytes are not a whole number of blocks, so the data is refused and no result
        // follows.
        controller.sendEncryptedData("0011223344");
        assertEquals(ErrorCode.INPUT_INVALID, error());
        assertNull(find("onResult"));
    }

    @Test
    public void readerControlFrames() throws Exception {
        int[] codes = { 0xF1, 0xF3, 0xF5, 0xF6 };
        Object[] expected = { ErrorCode.CMD_NOT_AVAILABLE, ErrorCode.TIMEOUT, BatteryLevel.LOW, BatteryLevel.CRITICALLY_LOW };
        for (int i = 0; i < codes.length; i++) {
            // Cleared on each round so that await finds this round's call, not an earlier round's.
            calls.clear();
            reader.nextCode = codes[i];
            controller.startCardRead();
            assertEquals(expected[i], await(i < 2 ? "onError" : "onBatteryLevel")[1]);
        }
    }
}

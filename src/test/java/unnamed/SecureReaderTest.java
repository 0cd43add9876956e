package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A reader that answers the probe is driven through ConnectionHandler and Transport.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureReaderTest extends ReaderTestBase {
    StandInReader reader;

    @Before
    public void connect() throws Exception {
        reader = connectBluetooth2(true);
    }

    @After
    public void disconnect() throws Exception {
        disconnectBluetooth2(reader);
    }

    /**
     * Decodes the length-prefixed text pairs of the newest frame of that type; throws an
     * AssertionError if none arrives within about 5 s.
     */
    Hashtable<String, String> request(int type) throws InterruptedException {
        return StandInReader.pairs(reader.awaitFrame(type).getData());
    }

    @Test
    public void connectOpensASecureSession() throws Exception {
        // The reader answering the probe is what puts the controller in secure mode.
        assertTrue(ReaderController.secureMode);
        assertEquals(reader.device, find("onDeviceFound")[1]);
        // The expected session frame is keyG's first 8 bytes followed by keyE's first 8 bytes.
        byte[] keys = new byte[16];
        System.arraycopy(KeyConstants.keyG, 0, keys, 0, 8);
        System.arraycopy(KeyConstants.keyE, 0, keys, 8, 8);
        // the probe is frame 80 too; the session frame follows it
        for (int i = 0; i < 1000 && reader.awaitFrame(80).getLength() == 1; i++) {
            Thread.sleep(5);
        }
        assertArrayEquals(keys, reader.awaitFrame(80).getData());
    }

    @Test
    public void cardReadAsksForSwipeOrInsert() throws Exception {
        controller.startCardRead();
        assertEquals(RequestData.MAG_CARD, await("onCardData")[1]);
        assertEquals("SWIPE_OR_INSERT", request(122).get("checkCardMode"));
    }

    @Test
    public void paymentRunsToItsResult() throws Exception {
        // In secure mode the payment goes out as frame 124 of text pairs, and the reader's online
        // request raises onRequestOnlineProcess.
        assertTrue(controller.startPayment("12.50", "", "840", TransactionKind.GOODS, null));
        await("onRequestOnlineProcess");
        Hashtable<String, String> payment = request(124);
        assertEquals("12.50", payment.get("amount"));
        // An empty cashback is sent as an empty string, not left out.
        assertEquals("", payment.get("cashbackAmount"));
        assertEquals("840", payment.get("currencyCode"));
        assertEquals("GOODS", payment.get("transactionType"));

        controller.sendEncryptedData(Bluetooth2Test.RESPONSE);
        assertEquals(ResultData.APPROVED, await("onResult")[1]);
        assertEquals(Bluetooth2Test.RESPONSE, request(0x42).get("data"));

        calls.clear();
        // Input checks still apply after a completed payment: a null kind is refused.
        assertFalse(controller.startPayment("12.50", "", "840", null, null));
        assertEquals(ErrorCode.INPUT_INVALID, await("onError")[1]);
    }

    @Test
    public void dataTaskSendsTheCallersTable() throws Exception {
        ReaderController.dataToSend = new byte[1];
        Hashtable table = new Hashtable();
        table.put("data", Bluetooth2Test.RESPONSE);
        // The task is run directly on the test thread rather than through the controller.
        new SendEncryptedDataTask(controller, table, null, 0).run();
        assertEquals(Bluetooth2Test.RESPONSE, request(0x42).get("data"));
    }

    @Test
    public void backlightDigitsAndStop() throws Exception {
        controller.setBacklight(true);
        // The flag travels as the text true.
        assertEquals("true", request(68).get("backlight"));
        controller.sendHexCommand("231224153000");
        assertEquals("231224153000", request(0x80).get("pin"));

        controller.stopBluetooth2();
        await("onDisconnected");
        // Disconnecting sends the reader a frame 12 with no data.
        assertEquals(0, reader.awaitFrame(12).getLength());
    }
}

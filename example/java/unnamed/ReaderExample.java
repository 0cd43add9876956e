package unnamed;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README example: pairs the stand-in reader, then connects over Bluetooth 2, reads a swiped
 * card, runs a 12.50 payment in currency 840 through the online request to its result, and
 * disconnects, printing every callback the app's listener gets. Run it with
 * mvn -B test -Dtest=ReaderExample (surefire's default includes leave it out of mvn test).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample extends ReaderTestBase {

    /**
     * The first element of each call is printed as the listener method's name, and the rest as its
     * arguments.
     */
    @Override
    void called(List<Object> call) {
        System.out.println("listener." + call.get(0) + " " + call.subList(1, call.size()));
    }

    @Test
    public void run() throws Exception {
        StandInReader reader = StandInReader.pairBluetooth2(RuntimeEnvironment.getApplication());
        // The swipe record is set before the link opens, so it is ready when startCardRead asks
        // for a card.
        reader.swipe = Bluetooth2Test.SWIPE;

        System.out.println("> startBluetooth2()");
        controller.startBluetooth2();
        await("onDeviceFound");

        System.out.println("> startCardRead()  (the reader is swiped)");
        controller.startCardRead();
        await("onCardData");

        System.out.println("> startPayment(\"12.50\", \"\", \"840\", GOODS, null)");
        controller.startPayment("12.50", "", "840", TransactionKind.GOODS, null);
        await("onRequestOnlineProcess");

        System.out.println("> sendEncryptedData(the host's answer, 512 bytes, 8A = \"00\")");
        // Sent only once onRequestOnlineProcess has arrived, as the answer to the online request
        // that the payment raised.
        controller.sendEncryptedData(Bluetooth2Test.RESPONSE);
        await("onResult");

        System.out.println("> stopBluetooth2()");
        controller.stopBluetooth2();
        await("onDisconnected");
        // The paired reader is stopped only after the controller has reported the disconnect.
        reader.stop();
    }
}

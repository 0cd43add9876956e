package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Gets the controller as an app does, with a listener that records every callback.
 */
abstract class ReaderTestBase {
    /**
     * Callbacks may be recorded while a test iterates, so every iteration locks the list, as
     * synchronizedList requires.
     */
    final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    ReaderController controller;

    @Before
    public void createController() {
        // the controller is a process-wide singleton; each test starts from a new one
        ReaderController.instance = null;
        // secureMode is static as well, and is reset so that no test inherits the previous one's
        // mode.
        ReaderController.secureMode = false;
        ReaderListener listener = (ReaderListener) Proxy.newProxyInstance(ReaderListener.class.getClassLoader(),
                new Class<?>[] { ReaderListener.class }, (proxy, method, args) -> {
                    // Each record is the method name followed by its arguments.
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) {
                        Collections.addAll(call, args);
                    }
                    calls.add(call.toArray());
                    called(call);
                    // Returning null works only for void or object return types; a primitive
                    // return type would throw NullPointerException.
                    return null;
                });
        controller = ReaderController.getInstance(RuntimeEnvironment.getApplication(), listener);
    }

    // pairs the stand-in reader (secure: it answers the probe) and connects to it over Bluetooth 2
    StandInReader connectBluetooth2(boolean secure) throws Exception {
        StandInReader reader = StandInReader.pairBluetooth2(RuntimeEnvironment.getApplication());
        reader.secure = secure;
        reader.swipe = Bluetooth2Test.SWIPE;
        controller.startBluetooth2();
        await("onDeviceFound");
        return reader;
    }

    void disconnectBluetooth2(StandInReader reader) throws Exception {
        if (ReaderController.getCurrentMode() == ConnectionType.BLUETOOTH_2) {
            controller.stopBluetooth2();
            await("onDisconnected");
        }
        reader.stop();
    }

    // each callback as it arrives; the example prints them
    void called(List<Object> call) {
    }

    void idle() {
        // Drains the main looper, so callbacks posted there get recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the arguments of the first callback of that name, waiting up to 5 s for it
    Object[] await(String name) {
        // Deadline of 5 s, polled every 5 ms; on timeout the failure lists every callback name
        // seen.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            Object[] call = find(name);
            if (call != null) {
                return call;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no " + name + " in " + names());
        // Never reached, because fail throws.
        return null;
    }

    /**
     * Returns only the first match, so tests clear calls before expecting the same callback again.
     */
    Object[] find(String name) {
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    return call;
                }
            }
        }
        return null;
    }

    List<Object> names() {
        List<Object> names = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                names.add(call[0]);
            }
        }
        return names;
    }
}

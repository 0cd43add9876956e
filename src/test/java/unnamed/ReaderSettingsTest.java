/*
 * Checks that a NativeReaderSettings taken through ReaderSettings.fromSnapshot and back with
 * toSnapshot keeps every scalar field and the support-status array, and that waitType 1 rewrites
 * waitTime.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * ReaderSettings to and from NativeReaderSettings.
 */
public class ReaderSettingsTest {

    @Test
    public void snapshotRoundTripKeepsEveryFieldAndTheSupportStatuses() throws Exception {
        NativeReaderSettings original = new NativeReaderSettings();
        int n = 1;
        // Gives each non-static, non-array field a distinct value by reflection, so a dropped or
        // swapped field shows as a mismatch. n counts up per field: the first gets 1000 if int, 11
        // if short, 1 if byte, 1.5 if double, else the string tag1.
        for (Field field : NativeReaderSettings.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getType().isArray()) {
                continue;
            }
            Class<?> type = field.getType();
            field.set(original, type == int.class ? (Object) (n * 1000) : type == short.class ? (Object) (short) (n + 10)
                    : type == byte.class ? (Object) (byte) n : type == double.class ? (Object) (n + 0.5) : "tag" + n);
            n++;
        }
        // Reset after the loop, because waitType 1 changes waitTime on the way through (see the
        // next test), and the value the loop gave it could break the equality check.
        original.waitType = 0;
        // Arrays were skipped above, so the statuses are set and compared on their own; the null
        // in the middle checks that an empty slot survives.
        original.setSupportStatuses(new NativeSupportStatus[] { NativeSupportStatus.SUPPORTED, null, NativeSupportStatus.MAYBE_SUPPORTED });

        NativeReaderSettings copy = ReaderSettings.fromSnapshot(original).toSnapshot();
        for (Field field : NativeReaderSettings.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isArray()) {
                assertEquals(field.getName(), field.get(original), field.get(copy));
            }
        }
        assertArrayEquals(original.getSupportStatuses(), copy.getSupportStatuses());
    }

    @Test
    public void waitTypeOneGivesAWaitTimeOf600() {
        NativeReaderSettings settings = new NativeReaderSettings();
        settings.waitTime = 200;
        settings.waitType = 1;
        // The 200 set above is not kept: waitType 1 yields 600.
        assertEquals(600, ReaderSettings.fromSnapshot(settings).toSnapshot().waitTime);
    }
}

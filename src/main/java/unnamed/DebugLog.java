package unnamed;

import android.util.Log;

/**
 * Writes the tasks' debug lines through android.util.Log.
 */
final class DebugLog {
    private static final String TAG = "ReaderDebug";

    private DebugLog() {
    }

    static void log(String text) {
        // Every line carries the tag ReaderDebug, so logcat can filter on it.
        Log.d(TAG, text);
    }
}

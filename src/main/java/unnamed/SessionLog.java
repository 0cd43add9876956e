package unnamed;

import android.util.Log;

/**
 * The controller's session log, written through android.util.Log at debug level; also a piece of
 * the swipe decryption key (see CardData).
 */
final class SessionLog {
    /**
     * These bytes are read as part of the swipe decryption key, so changing them affects
     * decryption, not logging.
     */
    static final byte[] value = {89, -98, -65, -14};

    private static final String TAG = "ReaderSession";

    /**
     * The class has no instances; all its members are static.
     */
    private SessionLog() {
    }

    // a new controller starts the session log
    static void init() {
        Log.d(TAG, "session started");
    }

    // a swipe record was parsed
    static void log() {
        Log.d(TAG, "card data parsed");
    }

    // a transaction step (online request, batch or reversal data) reached the listener
    static void flush() {
        Log.d(TAG, "transaction data reported");
    }
}

package unnamed;

/**
 * Whether a reader kind is supported, as ReaderSettings shows it.
 */
public enum SupportStatus {
    UNSUPPORTED, SUPPORTED, MAYBE_SUPPORTED;

    /**
     * values() returns a fresh array on each call, so callers may change it.
     */
    static SupportStatus[] allValues() {
        return values();
    }
}

package unnamed;

/**
 * Whether a reader kind is supported, as NativeReaderSettings holds it.
 */
public enum NativeSupportStatus {
    UNSUPPORTED, SUPPORTED, MAYBE_SUPPORTED;

    /**
     * values() returns a fresh array each call, so callers may modify it.
     */
    static NativeSupportStatus[] allValues() {
        return values();
    }
}

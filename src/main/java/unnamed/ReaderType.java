package unnamed;

/**
 * The reader kinds, as ReaderSettings indexes its support statuses.
 */
public enum ReaderType {
    MAGNETIC, CONTACT, CONTACTLESS;

    /**
     * values() returns a fresh array on each call, so callers may modify it.
     */
    static ReaderType[] allValues() {
        return values();
    }
}

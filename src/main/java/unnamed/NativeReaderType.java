package unnamed;

/**
 * The reader kinds, as NativeReaderSettings indexes its support statuses.
 */
public enum NativeReaderType {
    /**
     * Order matters: the ordinals index NativeReaderSettings' support-status array, so append new
     * kinds, never reorder.
     */
    MAGNETIC, CONTACT, CONTACTLESS;

    static NativeReaderType[] allValues() {
        return values();
    }
}

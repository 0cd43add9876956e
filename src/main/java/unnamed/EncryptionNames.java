package unnamed;

/**
 * The names that a secure reader is sent for the encryption settings: each constant's name.
 */
final class EncryptionNames {
    private EncryptionNames() {
    }

    /**
     * These three enums have no constants, so any argument is null and name() throws
     * NullPointerException.
     */
    static String methodName(EncryptionMethod value) {
        return value.name();
    }

    static String keySourceName(EncryptionKeySource value) {
        return value.name();
    }

    static String paddingName(EncryptionPaddingMethod value) {
        return value.name();
    }

    static String keyUsageName(KeyUsage value) {
        return value.name();
    }
}

package unnamed;

/**
 * Settings that StartSessionTask reads when it starts a secure session.
 */
final class GlobalSettings {
    // when set, a started session marks the controller's remoteOptionSet
    static boolean remoteOption = false;
    // sent after the parameter table when not empty
    static String initialParameter = "";

    /**
     * These are static, so a value set here applies to every session started afterwards.
     */
    private GlobalSettings() {
    }
}

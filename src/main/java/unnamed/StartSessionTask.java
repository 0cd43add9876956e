/*
 * Switches the controller's shared static state into remote-session mode. It runs prepareSession,
 * then builds a new ConnectionHandler from the app context and the given Transport. It activates
 * that handler and sends it the parameter table.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Prepares the controller and starts a remote session with the given parameters.
 */
final class StartSessionTask implements Runnable {
    private ReaderController terminal;
    private final Transport config;
    private final Hashtable params;

    StartSessionTask(ReaderController terminal, Transport config, Hashtable params) {
        this.terminal = terminal;
        this.config = config;
        this.params = params;
    }

    @Override
    public void run() {
        if (GlobalSettings.remoteOption) {
            ReaderController.remoteOptionSet = true;
        }

        // The preparing flag stays true only for the duration of prepareSession.
        ReaderController.preparing = true;
        ReaderController.prepareSession();
        ReaderController.preparing = false;
        ReaderController.secureController = new ConnectionHandler(ReaderController.appContext, config);
        // Once secureMode is set, the send tasks route data through secureController instead of
        // sending frames.
        ReaderController.secureMode = true;
        ReaderController.secureController.setActive(true);
        ReaderController.secureController.sendParameters(params);
        if (!GlobalSettings.initialParameter.equals("")) {
            ReaderController.secureController.sendParameter(GlobalSettings.initialParameter);
        }
    }
}

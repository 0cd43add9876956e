package com.bbpos.bbdevice.ota;

import android.content.Context;

/**
 * Stand-in for the outside OTA controller that the library imports: it holds no firmware update
 * logic, and only the two members that the library calls. The library tells it that a session
 * ended or failed; the stand-in keeps nothing of that.
 */
public final class BBDeviceOTAController {
    private static BBDeviceOTAController instance;

    private BBDeviceOTAController() {
    }

    public static synchronized BBDeviceOTAController getInstance(Context context, Object listener) {
        if (instance == null) {
            instance = new BBDeviceOTAController();
        }
        return instance;
    }

    public void internalFunction1(boolean ended, String message) {
    }
}

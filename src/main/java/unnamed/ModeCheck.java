package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Tells whether the audio mode can reach a reader.
 */
final class ModeCheck {
    private ModeCheck() {
    }

    // true while a wired headset (the audio reader) is plugged in
    static boolean isReaderPlugged() {
        // appContext must already be set by getInstance, or this throws. Only output devices are
        // checked, and only the wired-headset type counts.
        AudioManager audio = (AudioManager) ReaderController.appContext.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return true;
            }
        }
        return false;
    }
}

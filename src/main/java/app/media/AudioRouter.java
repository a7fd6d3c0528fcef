package app.media;

import android.content.Context;
import android.media.AudioManager;

/** Call audio routing: the AudioManager that speaker and Bluetooth commands drive. */
public final class AudioRouter {
    public final AudioManager audioManager;

    public AudioRouter(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Call audio starts: voice-communication mode on the earpiece. */
    public void startCall() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /** Call over: speaker and Bluetooth audio off, normal mode again. */
    public void endCall() {
        audioManager.setSpeakerphoneOn(false);
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}

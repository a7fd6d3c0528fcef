/*
 * Forwards checkbox changes on the call screen to the activity by kind: 0 sends mute commands, 1
 * applies the speaker state, 2 applies the Bluetooth state and any other kind sends sound
 * commands.
 */
package app.dialer.ui;

import android.widget.CompoundButton;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;

public final class CallFrameCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Fixed at construction; 0 to 2 pick a branch, any other value the sound branch.
     */
    public final int kind;
    public final CallFrameGUIActivity activity;

    public CallFrameCheckListener(CallFrameGUIActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0:
                if (isChecked) {
                    this.activity.sendCallCommand("from_call", "start_mute");
                } else {
                    this.activity.sendCallCommand("from_call", "stop_mute");
                }

                break;
            case 1:
                this.activity.applySpeakerState(isChecked);

                break;
            case 2:
                this.activity.applyBluetoothState(isChecked);

                break;
            // The sound branch is inverted against mute: checking sends stop_sound and unchecking
            // sends start_sound.
            default:
                if (isChecked) {
                    this.activity.sendCallCommand("from_call", "stop_sound");
                } else {
                    this.activity.sendCallCommand("from_call", "start_sound");
                }

                break;
        }
    }
}

/*
 * Copies a seek bar position into a voice gain on the shared STUN info object and refreshes the
 * call screen's gain display. Kind 0 sets terVoiceGain and any other kind orgVoiceGain; both store
 * the progress plus one, so a bar at 0 gives gain 1 and a bar at 9 gives 10. The update runs for
 * changes made in code as well as by the user, since fromUser is not checked.
 */
package app.dialer.ui;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;

public final class VoiceGainSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int kind;
    public final CallFrameGUIActivity activity;

    public VoiceGainSeekBarListener(CallFrameGUIActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.kind) {
            case 0:
                progress++;
                CallFrameGUIActivity terActivity = this.activity;
                boolean z3 = SIPProvider.v2;
                // getStunInfo is called on each change, so the gain goes to whatever object it
                // returns at that moment.
                StunConnector.getStunInfo().terVoiceGain = progress;
                CallFrameGUIActivity.refreshGainViews(terActivity, seekBar);
                // The shown value is the shifted one, matching what was stored rather than the raw
                // bar position.
                CallFrameGUIActivity.showGainValue(terActivity, seekBar, progress);

                break;
            default:
                progress++;
                CallFrameGUIActivity orgActivity = this.activity;
                boolean z5 = SIPProvider.v2;
                StunConnector.getStunInfo().orgVoiceGain = progress;
                CallFrameGUIActivity.refreshGainViews(orgActivity, seekBar);
                CallFrameGUIActivity.showGainValue(orgActivity, seekBar, progress);

                break;
        }

    }

    /**
     * Touch start and stop need no handling because every change already arrives through
     * onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

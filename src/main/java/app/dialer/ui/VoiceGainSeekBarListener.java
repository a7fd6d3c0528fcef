package app.dialer.ui;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;

public final class VoiceGainSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int kind;
    public final CallFrameGUIActivity activity;

    public VoiceGainSeekBarListener(CallFrameGUIActivity callFrameGUIActivity, int i) {
        this.kind = i;
        this.activity = callFrameGUIActivity;
    }

    /**
     * Runs for user drags and programmatic changes alike, because the fromUser flag is not
     * checked.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Kind 0 sets terVoiceGain and every other kind sets orgVoiceGain; both refresh the views
        // the same way.
        switch (this.kind) {
            case 0:
                // Progress is shifted by one, so a bar at 0 stores a gain of 1 and progress 9
                // stores 10.
                i++;
                boolean z2 = CallFrameGUIActivity.activeState;
                CallFrameGUIActivity terActivity = this.activity;
                boolean z3 = SIPProvider.v2;
                StunConnector.getStunInfo().terVoiceGain = i;
                CallFrameGUIActivity.refreshGainViews(terActivity, seekBar);
                CallFrameGUIActivity.showGainValue(terActivity, seekBar, i);

                break;
            default:
                i++;
                boolean z4 = CallFrameGUIActivity.activeState;
                CallFrameGUIActivity orgActivity = this.activity;
                boolean z5 = SIPProvider.v2;
                StunConnector.getStunInfo().orgVoiceGain = i;
                CallFrameGUIActivity.refreshGainViews(orgActivity, seekBar);
                CallFrameGUIActivity.showGainValue(orgActivity, seekBar, i);

                break;
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

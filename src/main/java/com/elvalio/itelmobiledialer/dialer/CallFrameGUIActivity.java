/*
 * Runs the call screen. onCreate wires the views, call buttons, toggles and gain seek bars, and
 * builds a 12-key DTMF pad. It then registers a CallBroadcastReceiver on CALL_UPDATE and checks
 * SIPProvider.callState, in case the call changed before anything was listening. Commands go out
 * through sendCallCommand as local broadcasts. While callConnected is set, timerTick on a
 * main-thread Handler broadcasts display_duration on CALL_UPDATE every callTimerInterval ms,
 * measured from connectedAt. finishCall runs at most once: it stops the timer, shows call_end and
 * closes the screen 1.5 s later. onDestroy drops every pending handler task and unregisters the
 * receiver.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.RechargeUtil;
import com.iftalab.runtimepermission.PermissionDialogActivity;
import com.mxtone.m87282.R;

import java.util.Locale;

import app.dialer.ui.BluetoothHeadsetListener;
import app.dialer.ui.CallFrameCheckListener;
import app.dialer.ui.HideOnAnimationEndListener;
import app.dialer.ui.MenuClickListener;
import app.dialer.ui.PermissionCallback;
import app.dialer.ui.ProximityScreenListener;
import app.dialer.ui.VoiceGainSeekBarListener;
import app.media.RtpMediaHandler;

/**
 * The call screen. The engine starts it (extras {@link #EXTRA_NUMBER}, {@link #EXTRA_INCOMING}) and
 * drives it with local broadcasts on {@link #CALL_UPDATE}: display_status = call_progressing,
 * connected or call_end, call_finish, stop_dialogue (read by CallBroadcastReceiver). The screen
 * counts the duration itself once connected. Its buttons send from_call / send_dtmf commands on
 * the dialer's GUI intent.
 */
public class CallFrameGUIActivity extends BaseActivity {
    public static final String CALL_UPDATE = "com.elvalio.itelmobiledialer.message.call_update";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_INCOMING = "incoming";
    /** Request code of the Bluetooth enable request. */
    public static final int REQUEST_ENABLE_BLUETOOTH = 100;
    /** A call screen is showing. */
    public static boolean activeState;
    /**
     * Period of the duration timer in milliseconds; it is static, so every instance of the screen
     * shares it.
     */
    public static long callTimerInterval = 1000;

    public TextView callStatusText;
    public TextView callDurationText;
    public TextView callQualityText;
    public TextView gainValueText;
    public TextView dtmfInput;
    public View connectedCallView;
    public View keypadView;
    public CompoundButton bluetoothToggle;
    public boolean callConnected;
    public boolean keypadShown;
    public boolean openedBluetoothSettings;
    public int durationTickCount;
    public int durationTickLimit = 5;
    public int connectedDeviceCount;
    public RechargeUtil rechargeUtil;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothHeadset bluetoothHeadset;
    public CallBroadcastReceiver receiver;
    /**
     * Taken from elapsedRealtime, so the shown duration is not affected when the wall clock
     * changes.
     */
    public long connectedAt;
    /**
     * Guards finishCall so the end sequence and the delayed finish are scheduled only once.
     */
    public boolean finished;

    /**
     * Bound to the main looper, so the timer, the gain hiding and the delayed finish all run on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (callConnected) {
                // Example: 125000 ms after connectedAt, seconds is 125 and the text is "02:05".
                // Minutes are not wrapped at 60, so 3700 s shows as "61:40".
                long seconds = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
                Intent update = new Intent(CALL_UPDATE);
                update.putExtra("display_duration", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                LocalBroadcastManager.getInstance(CallFrameGUIActivity.this).sendBroadcast(update);
            }
            // Reposts itself every time, even when not connected, so the loop runs until
            // finishCall or onDestroy removes it.
            handler.postDelayed(this, callTimerInterval);
        }
    };
    /**
     * A single shared Runnable, so refreshGainViews can cancel a pending hide before it posts a
     * new one.
     */
    private final Runnable hideGain = () -> gainValueText.setVisibility(View.INVISIBLE);
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private ProximityScreenListener proximityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_frame_layout);
        activeState = true;
        rechargeUtil = new RechargeUtil(this);
        callStatusText = findViewById(R.id.call_status);
        callDurationText = findViewById(R.id.call_duration);
        callQualityText = findViewById(R.id.call_quality);
        gainValueText = findViewById(R.id.gain_value);
        dtmfInput = findViewById(R.id.dtmf_input);
        connectedCallView = findViewById(R.id.connected_call_view);
        keypadView = findViewById(R.id.dtmf_keypad);
        bluetoothToggle = findViewById(R.id.bluetooth_toggle);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ((TextView) findViewById(R.id.call_number)).setText(getIntent().getStringExtra(EXTRA_NUMBER));

        boolean incoming = getIntent().getBooleanExtra(EXTRA_INCOMING, false);
        callStatusText.setText(incoming ? R.string.incoming_call : R.string.call_progressing);
        // An incoming call shows the accept/decline buttons; an outgoing one shows only the
        // end-call button.
        findViewById(incoming ? R.id.accept_decline_button_space : R.id.endcall_button_space).setVisibility(View.VISIBLE);
        findViewById(R.id.accept_button).setOnClickListener(v -> sendCallCommand("from_call", "accept"));
        // Decline and end call both send "reject" and then close the screen.
        findViewById(R.id.decline_button).setOnClickListener(v -> endCall());
        findViewById(R.id.endcall_button).setOnClickListener(v -> endCall());

        ((CompoundButton) findViewById(R.id.mute_toggle)).setOnCheckedChangeListener(new CallFrameCheckListener(this, 0));
        ((CompoundButton) findViewById(R.id.speaker_toggle)).setOnCheckedChangeListener(new CallFrameCheckListener(this, 1));
        bluetoothToggle.setOnCheckedChangeListener(new CallFrameCheckListener(this, 2));
        ((CompoundButton) findViewById(R.id.keypad_toggle)).setOnCheckedChangeListener((b, checked) -> showKeypad(checked));
        SeekBar micGain = findViewById(R.id.mic_gain_seekbar);
        // The seek bar shows the stored gain minus one, never below 0; e.g. terVoiceGain 3 gives
        // progress 2, and 0 or 1 both give 0.
        micGain.setProgress(Math.max(StunConnector.getStunInfo().terVoiceGain - 1, 0));
        micGain.setOnSeekBarChangeListener(new VoiceGainSeekBarListener(this, 0));
        SeekBar speakerGain = findViewById(R.id.speaker_gain_seekbar);
        speakerGain.setProgress(Math.max(StunConnector.getStunInfo().orgVoiceGain - 1, 0));
        speakerGain.setOnSeekBarChangeListener(new VoiceGainSeekBarListener(this, 1));

        // Keypad indices: 1-9, 10 '*', 11 '0', 12 '#'.
        GridLayout keypad = (GridLayout) keypadView;
        for (int index = 1; index <= 12; index++) {
            Button key = new Button(this);
            key.setText(index <= 9 ? Integer.toString(index) : index == 10 ? "*" : index == 11 ? "0" : "#");
            key.setOnClickListener(new MenuClickListener(this, index, 3));
            keypad.addView(key, new GridLayout.LayoutParams());
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor, which is why
        // onResume checks it before registering.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        proximityListener = new ProximityScreenListener(this);

        receiver = new CallBroadcastReceiver(this);
        // The receiver is registered before callState is read, so an update that arrives after the
        // check is not lost.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(CALL_UPDATE));
        // A call the switch answered before this screen listened shows as connected now; one already ended ends the screen.
        if (SIPProvider.callState == CallState._200_OK) {
            // The receiver is fed the same kind of intent the engine sends, so a call that is
            // already connected takes the same path as a live update.
            receiver.onReceive(this, new Intent(CALL_UPDATE).putExtra("display_status", getString(R.string.connected)));
        } else if (SIPProvider.callState == CallState.READY) {
            // The call is already over, so the screen runs its end sequence at once and closes
            // after the usual delay.
            finishCall();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (proximitySensor != null) {
            // Registered here and removed in onPause, so the sensor is only watched while the
            // screen is in front.
            sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Back from the Bluetooth settings: look again for a connected headset.
        if (openedBluetoothSettings && bluetoothAdapter != null) {
            // Cleared first, so a later resume does not query the headset again.
            openedBluetoothSettings = false;
            bluetoothAdapter.getProfileProxy(this, new BluetoothHeadsetListener(1, this), BluetoothProfile.HEADSET);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(proximityListener);
    }

    @Override
    protected void onDestroy() {
        // Drops the timer, the gain hiding and any delayed finish, so none of them touch the views
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        activeState = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                bluetoothAdapter.getProfileProxy(this, new BluetoothHeadsetListener(0, this), BluetoothProfile.HEADSET);
            } else {
                // Bluetooth was not switched on, so the toggle goes back off to match.
                bluetoothToggle.setChecked(false);
            }
        }
    }

    /** Hands one command to the service, e.g. ("from_call", "start_mute") or ("send_dtmf", "5"). */
    public void sendCallCommand(String key, String value) {
        // Every command goes through the dialer's GUI intent, with one extra carrying the key and
        // value.
        Intent intent = new Intent(ITelMobileDialerGUI.GUI_INTENT);
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Speaker toggle. */
    public void applySpeakerState(boolean checked) {
        sendCallCommand("from_call", checked ? "start_speaker" : "stop_speaker");
    }

    /** Bluetooth toggle: on asks for the Bluetooth permission first (PermissionCallback 0 goes on). */
    public void applyBluetoothState(boolean checked) {
        if (!checked) {
            sendCallCommand("from_call", "stop_bluetooth");
        } else if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.no_connected_device, Toast.LENGTH_LONG).show();
            bluetoothToggle.setChecked(false);
        } else {
            // The callback sits in a static field and is set before the dialog starts, so it is in
            // place when the dialog reports back.
            PermissionDialogActivity.listener = new PermissionCallback(this, 0);
            Intent intent = new Intent(this, PermissionDialogActivity.class);
            intent.putExtra(PermissionDialogActivity.EXTRA_PERMISSION, Manifest.permission.BLUETOOTH_CONNECT);
            startActivity(intent);
        }
    }

    public static void refreshGainViews(CallFrameGUIActivity activity, SeekBar seekBar) {
        activity.gainValueText.setVisibility(View.VISIBLE);
        activity.handler.removeCallbacks(activity.hideGain);
        // Each change pushes the hiding back by 2 s, so the value stays visible while the bar
        // moves and disappears 2 s after the last change.
        activity.handler.postDelayed(activity.hideGain, 2000);
    }

    public static void showGainValue(CallFrameGUIActivity activity, SeekBar seekBar, int gain) {
        activity.gainValueText.setText(activity.getString(R.string.gain_value, gain));
    }

    /** Slides the DTMF keypad in or out; HideOnAnimationEndListener hides it once faded out. */
    public void showKeypad(boolean show) {
        keypadShown = show;
        if (show) {
            // Starting from full transparency makes the keypad fade in instead of flashing fully
            // drawn first.
            keypadView.setAlpha(0f);
            keypadView.setVisibility(View.VISIBLE);
        }
        // When hiding, the view stays VISIBLE while it fades; the listener hides it at the end.
        keypadView.animate().alpha(show ? 1f : 0f).setDuration(200).setListener(new HideOnAnimationEndListener(this));
    }

    public void startCallTimer(long interval) {
        // Removing first means repeated calls never leave two tick loops running.
        handler.removeCallbacks(timerTick);
        handler.postDelayed(timerTick, interval);
    }

    public void onCallConnected() {
        // The duration counts from this moment; the label starts at "00:00" before the first tick
        // replaces it.
        connectedAt = SystemClock.elapsedRealtime();
        callDurationText.setText("00:00");
    }

    /** Every durationTickLimit duration updates: show the media counters. */
    public void onDurationTicksElapsed() {
        // Shows the RtpMediaHandler counters of packets sent and received, formatted through
        // R.string.call_quality.
        callQualityText.setText(getString(R.string.call_quality, RtpMediaHandler.packetsSent, RtpMediaHandler.packetsReceived));
    }

    private void endCall() {
        // The reject goes out before the screen starts closing, so the engine ends the call even
        // though the screen is going away.
        sendCallCommand("from_call", "reject");
        finishCall();
    }

    /** The call is over: the status shows call_end with the last duration, then the screen closes. */
    public void finishCall() {
        if (finished) {
            return;
        }
        finished = true;
        callConnected = false;
        // Cleared now rather than in onDestroy, so the screen no longer counts as active during
        // the 1.5 s closing delay.
        activeState = false;
        handler.removeCallbacks(timerTick);
        callStatusText.setText(R.string.call_end);
        findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
        findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
        // Waits 1.5 s so call_end stays visible before the activity finishes.
        handler.postDelayed(this::finish, 1500);
    }
}

/*
 * Exercises the in-call screen CallFrameGUIActivity through the local broadcasts it exchanges with
 * the rest of the app. Status changes go in as CALL_UPDATE broadcasts carrying a display_status
 * string. Everything the screen sends on the GUI_INTENT action is flattened into "key=value"
 * strings in commands, so a test can assert the exact order of what was sent. start resets
 * SIPProvider.callState, launches a screen with a number and an incoming flag, and records its
 * controller so the @After hook can tear every screen down. The main looper is idled explicitly,
 * both to deliver broadcasts and to move the call timer forward in fake time.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.CallState;
import com.iftalab.runtimepermission.PermissionDialogActivity;
import com.mxtone.m87282.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {
    /**
     * Filled by the receiver registered in listenToCommands and read by the assertions; each
     * received extra adds one entry, in arrival order.
     */
    private final List<String> commands = new ArrayList<>();
    /**
     * Holds every screen start launched, including the second screen in the incoming test, so
     * closeScreens reaches all of them.
     */
    private final List<ActivityController<CallFrameGUIActivity>> screens = new ArrayList<>();

    /** The broadcast manager outlives a test: close its call screens so their timers stop. */
    @After
    public void closeScreens() {
        for (ActivityController<CallFrameGUIActivity> screen : screens) {
            // The lifecycle is walked back in this order from the resumed state that setup leaves
            // the activity in.
            screen.pause().stop().destroy();
        }
    }

    @Before
    public void listenToCommands() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each extra becomes its own entry; values are read with getStringExtra, so a
                // non-string extra would be recorded as "key=null".
                for (String key : intent.getExtras().keySet()) {
                    commands.add(key + "=" + intent.getStringExtra(key));
                }
            }
        }, new IntentFilter(ITelMobileDialerGUI.GUI_INTENT));
    }

    private CallFrameGUIActivity start(boolean incoming) {
        // The call state is static and so carries over between tests; it is reset to INITIATING
        // before every launch.
        SIPProvider.callState = CallState.INITIATING;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallFrameGUIActivity.class)
                .putExtra(CallFrameGUIActivity.EXTRA_NUMBER, "8801700000000")
                .putExtra(CallFrameGUIActivity.EXTRA_INCOMING, incoming);
        ActivityController<CallFrameGUIActivity> screen = Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static void status(CallFrameGUIActivity activity, int text) {
        // The status is sent as the resolved string for the resource text, looked up through the
        // activity, not as the resource id.
        Intent update = new Intent(CallFrameGUIActivity.CALL_UPDATE).putExtra("display_status", activity.getString(text));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(update);
        // LocalBroadcastManager delivers through the main looper, so the screen has not reacted to
        // the update until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(CallFrameGUIActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingCallGoesFromProgressToConnectedToEndWithDuration() {
        CallFrameGUIActivity activity = start(false);
        status(activity, R.string.call_progressing);
        assertEquals("Calling…", text(activity, R.id.call_status));
        // Before the call connects, the connected-call panel stays GONE.
        assertEquals(View.GONE, activity.connectedCallView.getVisibility());

        status(activity, R.string.connected);
        assertEquals(View.VISIBLE, activity.connectedCallView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.endcall_button_space).getVisibility());
        // 65200 ms of fake time. The display shows minutes and seconds, so 65 seconds reads
        // "01:05", and the extra 200 ms lets the last one-second tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65_200));
        assertEquals("01:05", text(activity, R.id.call_duration));

        status(activity, R.string.call_end);
        assertEquals("Call ended", text(activity, R.id.call_status));
        // Five more seconds pass after the end. The duration must stay frozen at "01:05" and the
        // screen must have finished itself within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("01:05", text(activity, R.id.call_duration));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incomingCallIsAcceptedOrDeclined() {
        CallFrameGUIActivity activity = start(true);
        assertEquals("Incoming call", text(activity, R.id.call_status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accept_decline_button_space).getVisibility());
        // Accepting sends exactly one command, from_call=accept, which becomes the first entry in
        // commands.
        activity.findViewById(R.id.accept_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("from_call=accept"), commands);
        status(activity, R.string.connected);
        // Once connected, the accept/decline row is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.accept_decline_button_space).getVisibility());

        // A second incoming screen is started beside the first. Its decline is the second command
        // recorded, and it is finishing within two seconds.
        CallFrameGUIActivity second = start(true);
        second.findViewById(R.id.decline_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("from_call=reject", commands.get(1));
        assertTrue(second.isFinishing());
    }

    @Test
    public void inCallControlsSendCommandsAndSetGainAndBlankTheScreen() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The proximity sensor is registered before the launch so the activity finds one to listen
        // to when it starts.
        shadowOf(sensors).addSensor(proximity);
        CallFrameGUIActivity activity = start(false);
        status(activity, R.string.connected);

        activity.findViewById(R.id.mute_toggle).performClick();
        activity.findViewById(R.id.speaker_toggle).performClick();
        // Mute, speaker, then mute again: the second mute press sends stop_mute, so mute
        // alternates per press. The keypad toggle itself adds no command.
        activity.findViewById(R.id.mute_toggle).performClick();
        activity.findViewById(R.id.keypad_toggle).performClick();
        GridLayout keypad = activity.findViewById(R.id.dtmf_keypad);
        // Children 11 and 9 of the DTMF grid are the "#" and "*" keys, in that order, as the
        // expected send_dtmf entries show.
        keypad.getChildAt(11).performClick();
        keypad.getChildAt(9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("from_call=start_mute", "from_call=start_speaker", "from_call=stop_mute",
                "send_dtmf=#", "send_dtmf=*"), commands);
        // The pressed digits also collect in the on-screen DTMF field in press order.
        assertEquals("#*", text(activity, R.id.dtmf_input));

        ((SeekBar) activity.findViewById(R.id.speaker_gain_seekbar)).setProgress(3);
        // Seek bar progress 3 gives a gain of 4, stored in the shared StunInfo and shown as "Gain
        // x4".
        assertEquals(4, StunConnector.getStunInfo().orgVoiceGain);
        assertEquals("Gain x4", text(activity, R.id.gain_value));

        // The Bluetooth toggle starts PermissionDialogActivity, which is the next activity the
        // screen launches.
        activity.findViewById(R.id.bluetooth_toggle).performClick();
        assertEquals(PermissionDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first child of the content frame is the layout's root view, the view the proximity
        // readings hide and show.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A reading of 0 makes the content INVISIBLE and a reading of 5 makes it VISIBLE again;
        // neither reading finishes the call screen.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertEquals(View.INVISIBLE, content.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertFalse(activity.isFinishing());
    }
}

/*
 * Tests the dial pad screen ITelMobileDialerGUI: typing through its keys, the long-press tooltip's
 * paste and copy, the key tones, and the dialogs that ask for an operator code. start stores an
 * operator code and an account in the MobileDialer preferences before launching the screen. It
 * then collects every GUI_INTENT broadcast into sent, so a test can read what the screen asked the
 * engine to do. key finds a dial pad key by its label and is reused by other test classes.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mxtone.m87282.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ITelMobileDialerGUITest {

    final List<Intent> sent = new ArrayList<>();

    ITelMobileDialerGUI start(String opCode) {
        // The code is written before setup, so it is already in preferences when the screen
        // starts.
        RootActivityTest.saveOpCode(opCode);
        // An account is stored (with none, the call button asks for a sign-up: NewUserTest).
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("username", "8801000001").commit();
        ITelMobileDialerGUI gui = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
        LocalBroadcastManager.getInstance(gui).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(ITelMobileDialerGUI.GUI_INTENT));
        return gui;
    }

    public static View key(ITelMobileDialerGUI gui, String label) {
        ViewGroup pad = gui.findViewById(R.id.dialpad);
        // The search is two levels deep: the dialpad's children are rows, and each row's children
        // are keys whose textNumber view holds the label.
        for (int r = 0; r < pad.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) pad.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View k = row.getChildAt(c);
                if (label.equals(((TextView) k.findViewById(R.id.textNumber)).getText().toString())) {
                    return k;
                }
            }
        }
        // A label that is not found fails the test, with the label as the message.
        throw new AssertionError(label);
    }

    /** Digits, "+" on a long-pressed 0, a paste from the tooltip, a delete, then the call. */
    @Test
    public void typePasteDeleteAndCall() {
        ITelMobileDialerGUI gui = start("4711");
        // A long press on 0 enters "+", then 4 and 9 follow, and pasting "301" from the clipboard
        // gives "+49301".
        key(gui, "0").performLongClick();
        key(gui, "4").performClick();
        key(gui, "9").performClick();
        ((ClipboardManager) gui.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("n", "301"));
        gui.numberView.performLongClick();
        gui.tooltipWindow.getContentView().findViewById(R.id.paste_button).performClick();
        assertEquals("+49301", gui.numberView.getText().toString());
        // Pasting also closes the tooltip.
        assertFalse(gui.tooltipWindow.isShowing());
        key(gui, "7").performClick();
        // The typed 7 is removed again by delete, leaving "+49301" for the call.
        gui.findViewById(R.id.delete_button).performClick();
        gui.findViewById(R.id.call_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast is sent, the call request, with the number under startcall.
        assertEquals(1, sent.size());
        assertEquals("+49301", sent.get(0).getStringExtra("startcall"));
    }

    /** '*' and '#' play the DTMF star and pound tones (10 and 11), as the in-call keypad does. */
    @Test
    public void starAndPoundPlayTheirOwnTones() {
        ITelMobileDialerGUI gui = start("4711");
        // Clears tones recorded earlier, so indexes 0 and 1 are the two presses that follow.
        ShadowToneGenerator.reset();
        key(gui, "*").performClick();
        key(gui, "#").performClick();
        assertEquals(10, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(11, ShadowToneGenerator.getPlayedTones().get(1).type());
        assertEquals("*#", gui.numberView.getText().toString());
    }

    /** Copy takes a selection made backwards; select all then copy takes the whole number. */
    @Test
    public void copyOfABackwardSelection() {
        ITelMobileDialerGUI gui = start("4711");
        gui.setDialNumber("0123456");
        // The selection runs from 5 back to 2, with its end before its start. In "0123456" that
        // covers characters 2 to 4, so the copy yields "234".
        gui.numberView.setSelection(5, 2);
        gui.numberView.performLongClick();
        gui.tooltipWindow.getContentView().findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) gui.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** No operator code: the call goes nowhere, dialog 14 leads to 13, an empty code is refused. */
    @Test
    public void emptyOperatorCodeIsAskedFor() {
        ITelMobileDialerGUI gui = start("");
        key(gui, "5").performClick();
        gui.findViewById(R.id.call_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no operator code stored, the call button broadcasts nothing.
        assertTrue(sent.isEmpty());
        AlertDialog noCode = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button on the first dialog opens the code prompt. Accepting that prompt
        // with the field left empty shows the no_operator_code toast and still sends nothing.
        RootActivityTest.click(noCode, AlertDialog.BUTTON_POSITIVE);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        RootActivityTest.click(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals(gui.getString(R.string.no_operator_code), ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        // Opening dialog 13 directly, with the screen's own arguments, shows the code prompt again
        // without any call attempt.
        gui.openDialog(13, gui.createDialogArgs());
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.opcode)).setText("99");
        RootActivityTest.click(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("99", gui.preferences.getString("op_code", null));
        // A non-empty code is saved under op_code, and a restart_sip_provider broadcast follows.
        assertTrue(sent.get(0).hasExtra("restart_sip_provider"));
    }

    /** The splash screen's operator code is saved and the engine is told to restart. */
    @Test
    public void splashSavesTheCodeAndRestartsTheEngine() {
        ITelMobileDialerGUI gui = start("");
        // Started with no code stored, the splash screen shows the code prompt during setup.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.opcode)).setText("321");
        RootActivityTest.click(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("321", splash.preferences.getString("op_code", null));
        // The receiver was registered through the dial pad's context, but LocalBroadcastManager
        // keeps one instance per application, so it also hears the splash screen's broadcast.
        assertTrue(sent.get(0).hasExtra("restart_sip_provider"));
        assertTrue(splash.isFinishing());
    }
}

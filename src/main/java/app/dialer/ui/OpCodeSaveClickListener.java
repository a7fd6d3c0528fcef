/*
 * Saves the operator code typed into a dialog's text field under the op_code preference, for one
 * of two activities chosen by action. Action 0 treats the activity as the dialer GUI: it also
 * keeps the code in operatorCode and calls applyOperatorCode after the commit. Any other action
 * treats the activity as SplashScreen and, after committing, broadcasts GUI_INTENT inside the app
 * with an empty restart_sip_provider extra.
 */
package app.dialer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.SplashScreen;
import com.elvalio.itelmobiledialer.util.BaseActivity;

public final class OpCodeSaveClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BaseActivity activity;
    public final EditText text;

    public OpCodeSaveClickListener(BaseActivity activity, EditText text, int action) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                ITelMobileDialerGUI gui = (ITelMobileDialerGUI) this.activity;
                gui.operatorCode = this.text.getText().toString();
                SharedPreferences.Editor edit = gui.preferences.edit();
                edit.putString("op_code", gui.operatorCode).commit();
                // The preference is committed before applyOperatorCode runs, so the value is
                // already stored whatever that call does.
                gui.applyOperatorCode();
                return;
            default:
                ((SplashScreen) this.activity).preferences.edit().putString("op_code", this.text.getText().toString()).commit();
                SplashScreen splashScreen = (SplashScreen) this.activity;
                synchronized (splashScreen) {
                    Intent intent = new Intent(ITelMobileDialerGUI.GUI_INTENT);
                    intent.putExtra("restart_sip_provider", "");
                    LocalBroadcastManager.getInstance(splashScreen).sendBroadcast(intent);
                }
                return;
        }
    }
}

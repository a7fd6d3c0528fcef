package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;

import java.util.List;

/**
 * The engine's service (written by the engine's owner); here only the members the start-up
 * screens use.
 */
public class DialerService extends Service {
    /** The user chose to go on although the start-up check failed. */
    public static boolean proceedAnyway;
    /** The network kind the carrier check found. */
    public static int networkState;
    /** The next call from the phone's own dialer goes through untouched. */
    public static boolean ignoreNextOutgoingCall;
    /** A dialer broadcast reached the app. */
    public static boolean broadcastReceived;
    public static com.bumptech.glide.f_2 contactNames;
    public static List lastContacts;
    public static final Object contactsLock = new Object();

    public static final String TAG = "DialerService";

    /** The local binder the GUI gets the service from. */
    public class ServiceBinder extends Binder {
        public DialerService getService() {
            return DialerService.this;
        }
    }

    // Members the SMS sender and the rate lookup use.
    public static int status;
    public SIPProvider sipProvider;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The `startsms` command: open the SMS composer with this number as a recipient. */
    public static void startSms(DialerService service, String number) {
        service.startActivity(new Intent(service, NewSMSActivity.class).putExtra("number", number)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

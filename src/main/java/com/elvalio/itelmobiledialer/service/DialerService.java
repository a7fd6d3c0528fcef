package com.elvalio.itelmobiledialer.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.mxtone.m87282.R;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.background.DialerCommandReceiver;
import app.background.DialerServiceTask;
import app.background.SipServiceTask;
import app.db.DialerStore;

/**
 * The engine's service: owns the SIP provider, the command receivers (kinds 0-3 and the GUI
 * command channel), the keep-alive alarm and the status broadcasts to the GUI.
 */
public class DialerService extends Service {
    public static final String TAG = "DialerService";
    public static final String GUI_INTENT = "com.elvalio.itelmobiledialer.dialerguiintent";
    /** The keep-alive alarm's broadcast (kind-1 receiver). */
    public static final String ALARM_ACTION = "com.elvalio.itelmobiledialer.keepalive";
    /** GUI updates: extras "balance", "registered", "status". */
    public static final String UPDATE_STATUS = "com.elvalio.itelmobiledialer.message.update_status";
    public static final long KEEP_ALIVE_INTERVAL = 50000L;

    public enum DialerType { TEST, LIVE }

    public static DialerType dialerType = DialerType.LIVE;
    /** The user chose to go on although the start-up check failed. */
    public static boolean proceedAnyway;
    /** The network kind the carrier check found. */
    public static int networkState;
    /** The next call from the phone's own dialer goes through untouched. */
    public static boolean ignoreNextOutgoingCall;
    public static boolean interceptEnabled = true;
    /** A dialer broadcast reached the app. */
    public static boolean broadcastReceived;
    /** Connection mode (-1 not running; 103/106 the stream transports); read also as callMode/protocolType. */
    public static volatile int status = -1;
    public static com.bumptech.glide.ContactNameMap contactNames;
    public static List lastContacts;
    public static final Object contactsLock = new Object();

    public SIPProvider sipProvider;
    public SharedPreferences preferences;
    public DialerStore dialerStore;
    public AlarmManager alarmManager;
    public PendingIntent alarmIntent;
    public Handler handler;
    public Executor executor = Executors.newSingleThreadExecutor();
    public Runnable signupRunnable, voiceCallRunnable, pinVerificationRunnable, statusChangeRunnable;
    public boolean notificationVisible;
    public String balanceText = "";
    public String statusText = "";
    private DialerCommandReceiver[] receivers;
    private DialerCommandReceiver guiReceiver;

    /** What RootActivity gets when it binds. */
    public class LocalBinder extends Binder {
        public DialerService getService() {
            return DialerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("MobileDialer", 0);
        dialerStore = DialerStore.getInstance(this);
        handler = new Handler(Looper.getMainLooper());
        signupRunnable = new SipServiceTask(this, 1);
        pinVerificationRunnable = new SipServiceTask(this, 2);
        voiceCallRunnable = new SipServiceTask(this, 3);
        statusChangeRunnable = new SipServiceTask(this, 4);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(ALARM_ACTION).setPackage(getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
        receivers = new DialerCommandReceiver[] {new DialerCommandReceiver(this, 0), new DialerCommandReceiver(this, 1),
                new DialerCommandReceiver(this, 2), new DialerCommandReceiver(this, 3)};
        registerReceiver(receivers[0], new IntentFilter("android.intent.action.NEW_OUTGOING_CALL"));
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receivers[1], new IntentFilter(ALARM_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receivers[1], new IntentFilter(ALARM_ACTION));
        }
        registerReceiver(receivers[2], new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        IntentFilter screen = new IntentFilter("android.intent.action.SCREEN_ON");
        screen.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(receivers[3], screen);
        guiReceiver = new DialerCommandReceiver(this, 4);
        LocalBroadcastManager.getInstance(this).registerReceiver(guiReceiver, new IntentFilter(GUI_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(contactsChanged, new IntentFilter("CONTACT_LOADED_INTENT_FILTER"));
        loadContacts();
        executor.execute(new DialerServiceTask(this, 0));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sipProvider == null) {
            startSip();
        }
        return START_STICKY;
    }

    private void startSip() {
        status = 0;
        executor.execute(new SipServiceTask(this, 5));
    }

    @Override
    public void onDestroy() {
        for (DialerCommandReceiver r : receivers) {
            unregisterReceiver(r);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(guiReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsChanged);
        new DialerServiceTask(this, 1).run();
        super.onDestroy();
    }

    /** The contact load (JobTaskRunner kind 2: contactNames, lastContacts, contactsLock notified), which the contact sync waits for. */
    public void loadContacts() {
        contactNames = null;
        new app.jobservice.JobTaskRunner(2, this).execute(new Void[0]);
    }

    /** The phone's contacts changed (CommonDataLoaderService's signal): loaded again and, when registered, synced. */
    private final android.content.BroadcastReceiver contactsChanged = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContacts();
            if (sipProvider != null && SIPProvider.registered) {
                sipProvider.startProviderSync();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Stops the engine: unregisters and ends its threads. */
    public void stopSip() {
        status = -1;
        if (sipProvider != null) {
            sipProvider.stop();
        }
        setRegistered(false);
    }

    public void startRegistration() {
        if (sipProvider == null) {
            startSip();
        } else {
            sipProvider.startRegistration();
        }
    }

    public void restartSipProvider() {
        executor.execute(() -> {
            if (sipProvider != null) {
                sipProvider.stop();
            }
            new SipServiceTask(this, 5).run();
        });
    }

    /** Screen off: the keep-alive alarm refreshes the registration while the phone sleeps. */
    public void onScreenOff() {
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + KEEP_ALIVE_INTERVAL,
                    KEEP_ALIVE_INTERVAL, alarmIntent);
        }
    }

    /** The keep-alive alarm went off: refresh the registration. */
    public void handleBroadcast() {
        executor.execute(new DialerServiceTask(this, 2));
    }

    public void sendUpdate(String action, String value) {
        Intent intent = new Intent(action);
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public String getUserName() {
        return preferences.getString("username", "");
    }

    public void setBalanceText(String text) {
        balanceText = text;
        sendStatus("balance", text);
    }

    public void setRegistered(boolean registered) {
        Intent intent = new Intent(UPDATE_STATUS);
        intent.putExtra("registered", registered);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void setStatusText(String text) {
        statusText = text;
        sendStatus("status", text);
    }

    private void sendStatus(String key, String value) {
        Intent intent = new Intent(UPDATE_STATUS);
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void updateNotification() {
    }

    /** The top-up login follows the stored account (e.g. after a PIN change). */
    public void setTopupCredentials() {
        app.topup.TopUpClient.userName = preferences.getString("username", "");
        app.topup.TopUpClient.authKey = preferences.getString("password", "");
    }

    /** The switch accepted the registration: status and balance to the GUI. */
    public void onRegistered() {
        handler.post(() -> {
            setBalanceText(getString(R.string.balance_colon) + SIPProvider.balance + " " + SIPProvider.currency);
            setRegistered(true);
            setStatusText(getString(R.string.registered));
        });
    }

    /** The switch refused the account. */
    public void onRegistrationRefused() {
        handler.post(() -> {
            setRegistered(false);
            setStatusText(getString(R.string.password_is_not_correct));
            Toast.makeText(this, R.string.password_is_not_correct, Toast.LENGTH_LONG).show();
        });
    }

    /** Places a call to number (empty: answers the ringing call) and shows the call screen. */
    public static void startCall(DialerService service, String number, int callType) {
        if (service.sipProvider == null || !SIPProvider.registered) {
            return;
        }
        if (number.length() == 0) {
            new app.background.SipProviderThread(service, 0).start();
            return;
        }
        SIPProvider.callState = com.elvalio.itelmobiledialer.util.CallState.INITIATING;
        service.showCallScreen(number, false);
        service.executor.execute(() -> {
            try {
                service.sipProvider.startCall(number);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Opens the call screen for number: progress of an outgoing call, or an incoming call with accept/decline. */
    public void showCallScreen(String number, boolean incoming) {
        Intent screen = new Intent(this, com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity.class);
        screen.putExtra("number", number).putExtra("incoming", incoming).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(screen);
    }

    /** One call-screen update (CallBroadcastReceiver). */
    public void callUpdate(String key, String value) {
        Intent intent = new Intent(com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity.CALL_UPDATE);
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** The SMS screen with number as its recipient. */
    public static void startSms(DialerService service, String number) {
        service.startActivity(new Intent(service, com.elvalio.itelmobiledialer.sms.NewSMSActivity.class)
                .putExtra("number", number).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The notifications inbox, where the in-app messages are listed. */
    public static void startIms(DialerService service) {
        service.startActivity(new Intent(service, com.elvalio.itelmobiledialer.dialer.NotificationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

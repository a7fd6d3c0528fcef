package androidx.activity;

import android.app.Activity;
import android.widget.Toast;

import app.jobservice.JobTaskRunner;

import com.mxtone.m87282.R;

/** Runnables posted by the app. 15: take the new local address after a network change; 18: the top-up server could not be reached. */
public final class NetworkEventRunnable implements Runnable {
    public final int code;
    public final Object target;

    public NetworkEventRunnable(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.code) {
            case 15:
                // A network change: the engine takes the new local address.
                com.elvalio.itelmobiledialer.signalling.SIPProvider.localIp =
                        new com.elvalio.itelmobiledialer.util.ByteArray(com.elvalio.itelmobiledialer.util.RandomUtil.getLocalIpAddress());
                return;
            case 18:
                Activity activity = (Activity) ((JobTaskRunner) this.target).target;
                Toast.makeText(activity.getApplicationContext(), R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }
}

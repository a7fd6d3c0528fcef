package androidx.activity;

import android.app.Activity;
import android.widget.Toast;

import app.jobservice.JobTaskRunner;

import com.mxtone.m87282.R;

/** Runnables posted by the app. 18: the top-up server could not be reached. */
public final class d_2 implements Runnable {
    public final int a;
    public final Object b;

    public d_2(int code, Object target) {
        this.a = code;
        this.b = target;
    }

    @Override
    public void run() {
        switch (this.a) {
            case 18:
                Activity activity = (Activity) ((JobTaskRunner) this.b).target;
                Toast.makeText(activity.getApplicationContext(), R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }
}

/*
 * Shows a long "not connected to server" toast when run, taking its Context from the target
 * according to the code. Codes 6 and 8 expect a JobTaskRunner whose own target is the retry or the
 * submit listener. Code 7 expects a TopUpRequestTask, and every other code expects a TopUpLogTask.
 */
package app.callback;

import android.content.Context;
import android.widget.Toast;

import app.jobservice.JobTaskRunner;
import app.topup.ConfirmTopUpRetryListener;
import app.topup.TopUpLogTask;
import app.topup.TopUpRequestTask;
import app.topup.TopUpSubmitListener;

import com.mxtone.m87282.R;

/**
 * Top-up runnables posted to the main thread when the top-up server cannot be reached: 6 perform,
 * 7 operators, 8 quote, 9 open the form, 10 status refresh.
 */
public final class NotConnectedToast implements Runnable {
    public final int code;
    public final Object target;

    public NotConnectedToast(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public void run() {
        Context context;
        // Each cast must match its code, since a wrong pairing throws ClassCastException on the
        // main thread.
        switch (this.code) {
            case 6:
                context = ((ConfirmTopUpRetryListener) ((JobTaskRunner) this.target).target).activity;
                break;
            case 7:
                context = ((TopUpRequestTask) this.target).owner.activity;
                break;
            case 8:
                context = ((TopUpSubmitListener) ((JobTaskRunner) this.target).target).activity;
                break;
            default:
                context = ((TopUpLogTask) this.target).activity;
                break;
        }
        Toast.makeText(context, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
    }
}

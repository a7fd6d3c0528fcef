/*
 * Background task that sends the top-up request for the country chosen at a spinner position. It
 * reconnects if needed, then writes one packet holding the user name, the md5Hex of session key,
 * user name and auth key, and the country's code. On failure it dismisses the shared dialog and
 * posts a toast.
 */
package app.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.widget.TopUpPacket;

import com.bumptech.glide.TopUpHelpers;
import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;

import java.net.Socket;
import java.util.ArrayList;

import logging.Logger;
import app.callback.NotConnectedToast;

public final class TopUpRequestTask extends AsyncTask {
    public final int index;
    public final OperatorSelectedListener owner;

    public TopUpRequestTask(OperatorSelectedListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        MobileTopUpActivity mobileTopUpActivity = this.owner.activity;
        if (!mobileTopUpActivity.topUpClient.isConnected()) {
            mobileTopUpActivity.topUpClient.connect();
        }
        // Needs countryList already loaded and index inside it; index is the spinner position
        // passed in by OperatorSelectedListener.
        if (mobileTopUpActivity.topUpClient.isConnected()) {
            Socket socket = mobileTopUpActivity.topUpClient.socket;
            // Built after connect, so it carries the key of the session now open.
            String hashInput = mobileTopUpActivity.topUpClient.sessionKey + TopUpClient.userName + TopUpClient.authKey;
            int countryCode = ((TopUpOption) ((ArrayList) mobileTopUpActivity.topUpClient.countryList.countries).get(this.index)).code;
            String userName = TopUpClient.userName;
            Logger.debug();
            TopUpPacket packet = new TopUpPacket(267);
            packet.start();
            packet.putString(769, userName);
            packet.putString(770, TopUpHelpers.md5Hex(hashInput));
            packet.putInt(799, countryCode);
            try {
                socket.getOutputStream().write(TopUpPacket.withLength(packet.bytes));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error();
                TopUpClient.progressDialog.dismiss();
                mobileTopUpActivity.handler.post(new NotConnectedToast(7, this));
            }
        } else {
            TopUpClient.progressDialog.dismiss();
            mobileTopUpActivity.handler.post(new NotConnectedToast(7, this));
        }
        return null;
    }

    @Override
    public final void onPreExecute() {
        TopUpClient.progressDialog.dismiss();
        Context context = this.owner.activity;
        // Replaces the shared dialog with a new cancelable one on this activity, shown before the
        // request runs.
        TopUpClient.progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        TopUpClient.progressDialog.setCancelable(true);
    }
}

package app.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.widget.z_2;

import com.bumptech.glide.d_2;
import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;

import java.net.Socket;
import java.util.ArrayList;

import logging.Logger;
import app.callback.Dispatcher;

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
        if (mobileTopUpActivity.topUpClient.isConnected()) {
            Socket socket = mobileTopUpActivity.topUpClient.socket;
            String hashInput = mobileTopUpActivity.topUpClient.sessionKey + TopUpClient.userName + TopUpClient.authKey;
            int countryCode = ((TopUpOption) ((ArrayList) mobileTopUpActivity.topUpClient.countryList.countries).get(this.index)).code;
            String userName = TopUpClient.userName;
            Logger.debug();
            z_2 packet = new z_2(267);
            packet.g();
            packet.c(769, userName);
            packet.c(770, d_2.p(hashInput));
            packet.b(799, countryCode);
            try {
                socket.getOutputStream().write(z_2.k((byte[]) packet.c));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error();
                TopUpClient.progressDialog.dismiss();
                mobileTopUpActivity.handler.post(new Dispatcher(7, this));
            }
        } else {
            TopUpClient.progressDialog.dismiss();
            mobileTopUpActivity.handler.post(new Dispatcher(7, this));
        }
        return null;
    }

    @Override
    public final void onPreExecute() {
        TopUpClient.progressDialog.dismiss();
        Context context = this.owner.activity;
        TopUpClient.progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
        TopUpClient.progressDialog.setCancelable(true);
    }
}

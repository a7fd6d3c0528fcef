package app.moneytransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.activity.k_2;
import androidx.profileinstaller.b_2;

import logging.Logger;
import network.NetworkUtil;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.Socket;

import kotlin.reflect.w_2;

public final class StatusRequestTask extends AsyncTask<String, String, String> {
    public final MoneyTransferActivity activity;
    public final String[] transactionIds;

    public StatusRequestTask(MoneyTransferActivity activity, String[] transactionIds) {
        this.activity = activity;
        this.transactionIds = transactionIds;
    }

    public final String doInBackground(String... params) {
        if (!MoneyTransferActivity.connection.d()) {
            MoneyTransferActivity.connection.b();
        }
        if (MoneyTransferActivity.connection.d()) {
            if (this.transactionIds.length > 0) {
                Socket socket = (Socket) MoneyTransferActivity.connection.b;
                String userName = b_2.j;
                String password = b_2.k;
                Logger.info(new Object[0]);
                String nonce = NetworkUtil.loginId;
                String[] credentials = new String[]{nonce, userName, password};
                ByteArray byteArray = new ByteArray(1500);
                byteArray.appendByte(1);
                byteArray.appendByte(14);
                byteArray.append(0).append(0);
                w_2.a(userName, byteArray, 769);
                w_2.a(w_2.p(credentials), byteArray, 770);
                w_2.a(nonce, byteArray, 1153);
                for (String transactionId : this.transactionIds) {
                    w_2.a(transactionId, byteArray, 1165);
                }
                // write the packet length into the header
                byte[] toBytes = byteArray.arr;
                int length = byteArray.length;
                toBytes[2] = (byte) ((length >> 8) & 255);
                toBytes[3] = (byte) (length & 255);
                NetworkUtil.sendPacket(socket, byteArray.getBytes());
            } else {
                b_2.n.dismiss();
            }
        } else {
            b_2.n.dismiss();
            this.activity.handler.post(new k_2(18, this));
        }
        return null;
    }

    public final void onPreExecute() {
        if (!b_2.n.isShowing()) {
            b_2.n.dismiss();
            Context context = this.activity;
            b_2.n = ProgressDialog.show(context, context.getString(R.string.getting_data), context.getString(R.string.please_wait));
        }
        b_2.n.setCancelable(true);
    }
}

package app.moneytransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.activity.MoneyTransferRunnable;
import androidx.profileinstaller.MoneyTransferConnection;

import logging.Logger;
import network.NetworkUtil;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.Socket;

public final class SendRequestTask extends AsyncTask<String, String, String> {
    public final MoneyTransferActivity activity;
    public final String[] numbers;

    public SendRequestTask(MoneyTransferActivity moneyTransferActivity, String[] strings) {
        this.activity = moneyTransferActivity;
        this.numbers = strings;
    }

    public final String doInBackground(String... strings) {
        if (!MoneyTransferActivity.connection.d()) {
            MoneyTransferActivity.connection.b();
        }
        if (MoneyTransferActivity.connection.d()) {
            if (this.numbers.length > 0) {
                Socket socket = (Socket) MoneyTransferActivity.connection.b;
                String str = MoneyTransferConnection.j;
                String str2 = MoneyTransferConnection.k;
                Logger.info(new Object[0]);
                String nonce = NetworkUtil.loginId;
                String[] credentials = new String[]{nonce, str, str2};
                ByteArray byteArray = new ByteArray(1500);
                byteArray.appendByte(1);
                byteArray.appendByte(14);
                byteArray.append(0).append(0);
                TransferRequestFields.a(str, byteArray, 769);
                TransferRequestFields.a(TransferRequestFields.p(credentials), byteArray, 770);
                TransferRequestFields.a(nonce, byteArray, 1153);
                for (String str3 : this.numbers) {
                    TransferRequestFields.a(str3, byteArray, 1165);
                }
                // write the packet length into the header
                byte[] toBytes = byteArray.arr;
                int length = byteArray.length;
                toBytes[2] = (byte) ((length >> 8) & 255);
                toBytes[3] = (byte) (length & 255);
                NetworkUtil.sendPacket(socket, byteArray.getBytes());
            } else {
                MoneyTransferConnection.n.dismiss();
            }
        } else {
            MoneyTransferConnection.n.dismiss();
            this.activity.handler.post(new MoneyTransferRunnable(18, this));
        }
        return null;
    }

    public final void onPreExecute() {
        if (!MoneyTransferConnection.n.isShowing()) {
            MoneyTransferConnection.n.dismiss();
            Context context = this.activity;
            MoneyTransferConnection.n = ProgressDialog.show(context, context.getString(R.string.getting_data), context.getString(R.string.please_wait));
        }
        MoneyTransferConnection.n.setCancelable(true);
    }
}

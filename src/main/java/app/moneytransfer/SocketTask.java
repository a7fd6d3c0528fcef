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

public final class SocketTask extends AsyncTask<Void, Void, Void> {

    public final int kind;
    public final MoneyTransferActivity activity;

    public SocketTask(MoneyTransferActivity activity, int kind) {
        this.kind     = kind;
        this.activity = activity;
    }

    public final Void doInBackground(Void... params) {
        switch (this.kind) {
            case 0:
                if (!MoneyTransferActivity.connection.d()) {
                    MoneyTransferActivity.connection.b();
                }
                if (MoneyTransferActivity.connection.d()) {
                    NetworkUtil.sendLogin((Socket) MoneyTransferActivity.connection.b, b_2.j, b_2.k);
                } else {
                    b_2.n.dismiss();
                    this.activity.handler.post(new k_2(19, this));
                }
                return null;
            case 1:
                if (!MoneyTransferActivity.connection.d()) {
                    MoneyTransferActivity.connection.b();
                }
                if (MoneyTransferActivity.connection.d()) {
                    Socket socket = (Socket) MoneyTransferActivity.connection.b;
                    String userName = b_2.j;
                    Logger.info(new Object[0]);
                    ByteArray byteArray = new ByteArray();
                    byteArray.appendByte(1);
                    byteArray.appendByte(10);
                    byteArray.append(0).append(0);
                    w_2.a(userName, byteArray, 769);
                    // write the packet length into the header
                    byte[] toBytes = byteArray.arr;
                    int length = byteArray.length;
                    toBytes[2] = (byte) ((length >> 8) & 255);
                    toBytes[3] = (byte) (length & 255);
                    NetworkUtil.sendPacket(socket, byteArray.getBytes());
                } else {
                    b_2.n.dismiss();
                    this.activity.handler.post(new k_2(20, this));
                }
                return null;
            default:
                if (!MoneyTransferActivity.connection.d()) {
                    MoneyTransferActivity.connection.b();
                }
                if (MoneyTransferActivity.connection.d()) {
                    Logger.info(new Object[0]);
                    // The login task shows its progress, so it starts on the main thread.
                    this.activity.handler.post(() -> new SocketTask(this.activity, 0).execute(new Void[0]));
                } else {
                    b_2.n.dismiss();
                    this.activity.handler.post(new k_2(21, this));
                }
                return null;
        }
    }

    public void onPreExecute() {
        switch (this.kind) {
            case 0:
                super.onPreExecute();
                if (b_2.n != null && b_2.n.isShowing()) {
                    b_2.n.dismiss();
                }
                Context context = this.activity;
                b_2.n = ProgressDialog.show(context, context.getString(R.string.getting_data), context.getString(R.string.please_wait));
                b_2.n.setCancelable(true);
                return;
            default:
                super.onPreExecute();
        }

    }
}

/*
 * Makes sure the shared money-transfer connection is open, connecting if needed, then does one of
 * three jobs chosen by kind. Kind 0 sends the login, kind 1 sends a request packet carrying the
 * user name, and any other kind posts a fresh login task to the main thread. If the connection
 * still fails, each kind dismisses the shared progress dialog and posts a runnable for that kind
 * to the activity's handler. Only kind 0 shows a progress dialog in onPreExecute.
 */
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
                if (!MoneyTransferActivity.connection.isConnected()) {
                    // The connect happens here in doInBackground, off the main thread.
                    MoneyTransferActivity.connection.connect();
                }
                if (MoneyTransferActivity.connection.isConnected()) {
                    NetworkUtil.sendLogin((Socket) MoneyTransferActivity.connection.socket, MoneyTransferConnection.userName, MoneyTransferConnection.password);
                } else {
                    // This is called without a null check, so the shared progress dialog must
                    // already exist, as onPreExecute of kind 0 creates it.
                    MoneyTransferConnection.progressDialog.dismiss();
                    this.activity.handler.post(new MoneyTransferRunnable(19, this));
                }
                return null;
            case 1:
                if (!MoneyTransferActivity.connection.isConnected()) {
                    MoneyTransferActivity.connection.connect();
                }
                if (MoneyTransferActivity.connection.isConnected()) {
                    Socket socket = (Socket) MoneyTransferActivity.connection.socket;
                    String userName = MoneyTransferConnection.userName;
                    Logger.info(new Object[0]);
                    ByteArray byteArray = new ByteArray();
                    // The header holds two fixed bytes, then two placeholder bytes that receive
                    // the total length once all fields are appended.
                    byteArray.appendByte(1);
                    byteArray.appendByte(10);
                    byteArray.append(0).append(0);
                    TransferRequestFields.appendField(userName, byteArray, 769);
                    // write the packet length into the header
                    byte[] toBytes = byteArray.arr;
                    int length = byteArray.length;
                    // The length is written big-endian into bytes 2 and 3, so a 300-byte packet
                    // stores 1 and 44. Lengths above 65535 lose their high bits.
                    toBytes[2] = (byte) ((length >> 8) & 255);
                    toBytes[3] = (byte) (length & 255);
                    NetworkUtil.sendPacket(socket, byteArray.getBytes());
                } else {
                    MoneyTransferConnection.progressDialog.dismiss();
                    this.activity.handler.post(new MoneyTransferRunnable(20, this));
                }
                return null;
            default:
                if (!MoneyTransferActivity.connection.isConnected()) {
                    MoneyTransferActivity.connection.connect();
                }
                if (MoneyTransferActivity.connection.isConnected()) {
                    Logger.info(new Object[0]);
                    // The login task shows its progress, so it starts on the main thread.
                    this.activity.handler.post(() -> new SocketTask(this.activity, 0).execute(new Void[0]));
                } else {
                    MoneyTransferConnection.progressDialog.dismiss();
                    this.activity.handler.post(new MoneyTransferRunnable(21, this));
                }
                return null;
        }
    }

    public void onPreExecute() {
        switch (this.kind) {
            case 0:
                super.onPreExecute();
                // Closes any dialog still showing from an earlier run before the static reference
                // is replaced, so the old one is not left on screen.
                if (MoneyTransferConnection.progressDialog != null && MoneyTransferConnection.progressDialog.isShowing()) {
                    MoneyTransferConnection.progressDialog.dismiss();
                }
                Context context = this.activity;
                MoneyTransferConnection.progressDialog = ProgressDialog.show(context, context.getString(R.string.getting_data), context.getString(R.string.please_wait));
                // The dialog is cancelable, so the user can dismiss the wait with Back.
                MoneyTransferConnection.progressDialog.setCancelable(true);
                return;
            default:
                super.onPreExecute();
        }

    }
}

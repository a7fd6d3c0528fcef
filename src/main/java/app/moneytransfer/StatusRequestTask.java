/*
 * Asks the money-transfer server for the status of the given transaction ids. onPreExecute puts up
 * a cancelable progress dialog on the UI thread. doInBackground reconnects if needed, writes one
 * request packet to the shared connection's socket and always returns null. When no connection can
 * be made, it dismisses the dialog and posts runnable 18 to the activity's handler.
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

public final class StatusRequestTask extends AsyncTask<String, String, String> {
    public final MoneyTransferActivity activity;
    public final String[] transactionIds;

    public StatusRequestTask(MoneyTransferActivity activity, String[] transactionIds) {
        this.activity = activity;
        this.transactionIds = transactionIds;
    }

    public final String doInBackground(String... params) {
        // There is one connect attempt, and the second isConnected check decides between sending
        // and failing.
        if (!MoneyTransferActivity.connection.isConnected()) {
            MoneyTransferActivity.connection.connect();
        }
        if (MoneyTransferActivity.connection.isConnected()) {
            if (this.transactionIds.length > 0) {
                Socket socket = (Socket) MoneyTransferActivity.connection.socket;
                String userName = MoneyTransferConnection.userName;
                String password = MoneyTransferConnection.password;
                Logger.info(new Object[0]);
                String nonce = NetworkUtil.loginId;
                String[] credentials = new String[]{nonce, userName, password};
                ByteArray byteArray = new ByteArray(1500);
                // The header is bytes 1 and 14, then two zero bytes that are overwritten with the
                // length once all fields are in.
                byteArray.appendByte(1);
                byteArray.appendByte(14);
                byteArray.append(0).append(0);
                TransferRequestFields.appendField(userName, byteArray, 769);
                // The digest covers the nonce, user name and password, in that order. The password
                // itself is never appended as a field.
                TransferRequestFields.appendField(TransferRequestFields.digest(credentials), byteArray, 770);
                TransferRequestFields.appendField(nonce, byteArray, 1153);
                for (String transactionId : this.transactionIds) {
                    TransferRequestFields.appendField(transactionId, byteArray, 1165);
                }
                // write the packet length into the header
                byte[] toBytes = byteArray.arr;
                int length = byteArray.length;
                // The total length, including the header, is written big-endian. For example, 300
                // bytes gives 0x01 and 0x2C.
                toBytes[2] = (byte) ((length >> 8) & 255);
                toBytes[3] = (byte) (length & 255);
                NetworkUtil.sendPacket(socket, byteArray.getBytes());
            } else {
                // With no ids, nothing is sent and only the dialog is closed.
                MoneyTransferConnection.progressDialog.dismiss();
            }
        } else {
            MoneyTransferConnection.progressDialog.dismiss();
            this.activity.handler.post(new MoneyTransferRunnable(18, this));
        }
        return null;
    }

    public final void onPreExecute() {
        // This line expects progressDialog to be set already. When it is not showing, the old
        // dialog is dismissed and replaced by a new "getting data" one.
        if (!MoneyTransferConnection.progressDialog.isShowing()) {
            MoneyTransferConnection.progressDialog.dismiss();
            Context context = this.activity;
            MoneyTransferConnection.progressDialog = ProgressDialog.show(context, context.getString(R.string.getting_data), context.getString(R.string.please_wait));
        }
        MoneyTransferConnection.progressDialog.setCancelable(true);
    }
}

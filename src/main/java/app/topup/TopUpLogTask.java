/*
 * Background task for the top-up log report screen, with two jobs chosen by mode. Mode 0 makes
 * sure the shared client is connected and then opens the top-up screen. Any other mode connects
 * the same way and then sends the checked log entries to the server in one packet. Connecting
 * happens in doInBackground because connect can block for up to ten seconds; failures dismiss the
 * shared progress dialog and post a toast through the activity's handler. Only mode 1 shows a new
 * progress dialog before starting.
 */
package app.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.widget.TopUpPacket;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;

import java.net.Socket;
import java.util.Arrays;

import logging.Logger;
import app.callback.NotConnectedToast;

public final class TopUpLogTask extends AsyncTask {
    public final int mode;
    public final TopUpLogReportActivity activity;

    public TopUpLogTask(TopUpLogReportActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0: {
                TopUpLogReportActivity topUpLogReportActivity = this.activity;
                // Reconnects only when needed; the second isConnected check tells whether that
                // attempt worked.
                if (!topUpLogReportActivity.client.isConnected()) {
                    topUpLogReportActivity.client.connect();
                }
                if (topUpLogReportActivity.client.isConnected()) {
                    topUpLogReportActivity.startActivity(new Intent(topUpLogReportActivity, MobileTopUpActivity.class));
                } else {
                    TopUpClient.progressDialog.dismiss();
                    // The toast goes through the activity's handler because this method does not
                    // run on the main thread.
                    topUpLogReportActivity.handler.post(new NotConnectedToast(9, this));
                }
                return null;
            }
            default: {
                TopUpLogReportActivity topUpLogReportActivity = this.activity;
                if (!topUpLogReportActivity.client.isConnected()) {
                    topUpLogReportActivity.client.connect();
                }
                if (topUpLogReportActivity.client.isConnected()) {
                    String[] selectedItems = topUpLogReportActivity.selectedItems;
                    // With nothing checked, the dialog is dismissed and no packet is sent.
                    if (selectedItems.length <= 0) {
                        TopUpClient.progressDialog.dismiss();
                    } else {
                        Socket socket = topUpLogReportActivity.client.socket;
                        String userName = TopUpClient.userName;
                        Logger.debug(Arrays.toString(selectedItems));
                        TopUpPacket packet = new TopUpPacket(270);
                        packet.start();
                        // One 784 field per checked item, in selection order, followed by the user
                        // name field 769.
                        for (String item : selectedItems) {
                            packet.putString(784, item);
                        }
                        packet.putString(769, userName);
                        try {
                            socket.getOutputStream().write(TopUpPacket.withLength(packet.bytes));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error();
                            TopUpClient.progressDialog.dismiss();
                            topUpLogReportActivity.handler.post(new NotConnectedToast(10, this));
                        }
                    }
                } else {
                    TopUpClient.progressDialog.dismiss();
                    topUpLogReportActivity.handler.post(new NotConnectedToast(10, this));
                }
                return null;
            }
        }
    }

    @Override
    public void onPreExecute() {
        switch (this.mode) {
            case 1:
                TopUpClient.progressDialog.dismiss();
                Context context = this.activity;
                // Any earlier dialog is dismissed and replaced by a new cancelable one on this
                // activity.
                TopUpClient.progressDialog = ProgressDialog.show(context, context.getString(R.string.getting_data), context.getString(R.string.please_wait));
                TopUpClient.progressDialog.setCancelable(true);
                return;
            default:
                super.onPreExecute();
        }
    }
}

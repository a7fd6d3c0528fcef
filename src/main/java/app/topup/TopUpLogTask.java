package app.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.widget.z_2;

import com.mxtone.m87282.R;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;

import java.net.Socket;
import java.util.Arrays;

import logging.Logger;
import app.callback.Dispatcher;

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
                if (!topUpLogReportActivity.client.isConnected()) {
                    topUpLogReportActivity.client.connect();
                }
                if (topUpLogReportActivity.client.isConnected()) {
                    topUpLogReportActivity.startActivity(new Intent(topUpLogReportActivity, MobileTopUpActivity.class));
                } else {
                    TopUpClient.progressDialog.dismiss();
                    topUpLogReportActivity.handler.post(new Dispatcher(9, this));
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
                    if (selectedItems.length <= 0) {
                        TopUpClient.progressDialog.dismiss();
                    } else {
                        Socket socket = topUpLogReportActivity.client.socket;
                        String userName = TopUpClient.userName;
                        Logger.debug(Arrays.toString(selectedItems));
                        z_2 packet = new z_2(270);
                        packet.g();
                        for (String item : selectedItems) {
                            packet.c(784, item);
                        }
                        packet.c(769, userName);
                        try {
                            socket.getOutputStream().write(z_2.k((byte[]) packet.c));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error();
                            TopUpClient.progressDialog.dismiss();
                            topUpLogReportActivity.handler.post(new Dispatcher(10, this));
                        }
                    }
                } else {
                    TopUpClient.progressDialog.dismiss();
                    topUpLogReportActivity.handler.post(new Dispatcher(10, this));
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
                TopUpClient.progressDialog = ProgressDialog.show(context, context.getString(R.string.getting_data), context.getString(R.string.please_wait));
                TopUpClient.progressDialog.setCancelable(true);
                return;
            default:
                super.onPreExecute();
        }
    }
}

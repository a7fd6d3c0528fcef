package app.moneytransfer;

import android.app.Dialog;

import androidx.appcompat.widget.z_2;
import androidx.profileinstaller.b_2;

import logging.Logger;
import app.topup.TopUpClient;

import java.io.DataInputStream;
import java.net.Socket;

public final class ServerReaderThread extends Thread {

    public final int kind;
    public final Object target;

    public ServerReaderThread(int kind, Object target) {
        this.kind   = kind;
        this.target = target;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                b_2 serverConnection = (b_2) this.target;
                while (serverConnection.a && serverConnection.d()) {
                    try {
                        Logger.debug(new Object[0]);
                        b_2 instance = b_2.i;
                        byte[] bytes = new byte[8192];
                        // One answer: the 4-byte header, then the rest of its total length.
                        DataInputStream in = new DataInputStream(((Socket) instance.b).getInputStream());
                        in.readFully(bytes, 0, 4);
                        in.readFully(bytes, 4, Math.max(0, Math.min(z_2.l(bytes, 2), 8192) - 4));
                        Logger.debug(new String(bytes));
                        serverConnection.f(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        serverConnection.a = false;
                        serverConnection.a();
                        Dialog progressDialog = b_2.n;
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            return;
                        }
                        b_2.n.dismiss();
                        return;
                    }
                }
                return;
            default:
                TopUpClient topUpClient = (TopUpClient) this.target;
                while (topUpClient.connected && topUpClient.isConnected()) {
                    try {
                        Logger.debug(new Object[0]);
                        topUpClient.handlePacket(TopUpClient.instance.readPacket());
                    } catch (Exception e) {
                        e.printStackTrace();
                        topUpClient.connected = false;
                        if (topUpClient.isConnected()) {
                            com.bumptech.glide.d_2.D(topUpClient.socket, TopUpClient.userName, com.bumptech.glide.d_2.q(topUpClient.sessionKey + TopUpClient.userName + TopUpClient.authKey));
                        }
                        topUpClient.disconnect();
                        return;
                    }
                }
                return;
        }
    }
}

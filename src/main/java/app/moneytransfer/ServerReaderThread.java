/*
 * Background reader that loops while a server connection stays up, handing each incoming packet to
 * that connection's handlePacket. Kind 0 reads money-transfer packets from the socket itself, and
 * any other kind reads through TopUpClient.readPacket. The first failure ends the loop: the
 * connection is flagged down and disconnected, and the thread exits.
 */
package app.moneytransfer;

import android.app.Dialog;

import androidx.appcompat.widget.TopUpPacket;
import androidx.profileinstaller.MoneyTransferConnection;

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
                MoneyTransferConnection serverConnection = (MoneyTransferConnection) this.target;
                // Both the connected flag and the socket state must hold, so clearing the flag
                // also stops the loop.
                while (serverConnection.connected && serverConnection.isConnected()) {
                    try {
                        Logger.debug(new Object[0]);
                        MoneyTransferConnection instance = MoneyTransferConnection.instance;
                        // A fresh buffer for each packet ensures that bytes from an earlier answer
                        // never reach handlePacket.
                        byte[] bytes = new byte[8192];
                        // One answer: the 4-byte header, then the rest of its total length.
                        DataInputStream in = new DataInputStream(((Socket) instance.socket).getInputStream());
                        in.readFully(bytes, 0, 4);
                        // Bytes 2-3 give the total length including the 4 header bytes, capped at
                        // 8192. A length of 20 reads 16 more bytes, and a length below 4 reads
                        // nothing more.
                        in.readFully(bytes, 4, Math.max(0, Math.min(TopUpPacket.readUnsignedShort(bytes, 2), 8192) - 4));
                        Logger.debug(new String(bytes));
                        serverConnection.handlePacket(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        serverConnection.connected = false;
                        serverConnection.disconnect();
                        // Closes the waiting dialog, if it is showing, so it does not stay up
                        // after the connection drops.
                        Dialog progressDialog = MoneyTransferConnection.progressDialog;
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            return;
                        }
                        MoneyTransferConnection.progressDialog.dismiss();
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
                        // While the socket is still connected, a logout carrying the hash of the
                        // session key, user name and auth key is sent before disconnecting.
                        if (topUpClient.isConnected()) {
                            com.bumptech.glide.TopUpHelpers.sendLogout(topUpClient.socket, TopUpClient.userName, com.bumptech.glide.TopUpHelpers.authHash(topUpClient.sessionKey + TopUpClient.userName + TopUpClient.authKey));
                        }
                        topUpClient.disconnect();
                        return;
                    }
                }
                return;
        }
    }
}

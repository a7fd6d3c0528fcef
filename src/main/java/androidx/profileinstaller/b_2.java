package androidx.profileinstaller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import androidx.appcompat.widget.z_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.h_2;

import com.elvalio.itelmobiledialer.util.BankListInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import logging.Logger;
import app.moneytransfer.MoneyTransferReportFragment;
import app.moneytransfer.MoneyTransferInputFragment;
import app.moneytransfer.TransferResult;
import app.moneytransfer.ServerReaderThread;
import network.NetworkUtil;

public final class b_2 {

    public static b_2 i;

    // Login credentials
    public static String j = "";
    public static String k = "";
    // Server host and port
    public static String l = "";
    public static int m;

    // Holds the socket, or the executor that runs callbacks
    public Object b;
    // Holds the activity, or the callback listener
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
    public boolean a;
    public Object h;

    public static ProgressDialog n;
    // Logins resent on answers "0"/"6" since the connection opened
    public int loginAttempts;

    public static b_2 c(FragmentActivity activity) {
        if (b_2.i == null) {
            b_2.i = new b_2();
            b_2.i.b = null;
            b_2.i.c = null;
            b_2.i.d = null;
            b_2.i.e = null;
            b_2.i.f = null;
            b_2.i.g = null;
            b_2.i.h = null;
            b_2.i.a = true;
            n = new ProgressDialog(activity);
        }
        b_2.i.c = activity;

        return b_2.i;
    }

    public void a() {
        Logger.debug(new Object[0]);
        try {
            ((Socket) this.b).close();
            this.b = null;
            Logger.debug();
        } catch (Exception ex) {
            Logger.debug(new Object[0]);
            ex.printStackTrace();
        }

    }

    public void b() {
        Logger.debug(new Object[0]);

        try {
            NetworkUtil.loginId = "";
            NetworkUtil.amountId = "";
            this.loginAttempts = 0;
            System.setProperty("http.keepAlive", "false");
            this.b = new Socket(b_2.l, b_2.m);
            this.a = true;
            (new ServerReaderThread(0, this)).start();
            Logger.debug();
        } catch (IOException ex) {
            Logger.debug(new Object[0]);
            ex.printStackTrace();
        }

    }

    public boolean d() {
        return b_2.i != null && this.b != null && !((Socket) this.b).isClosed() && ((Socket) this.b).isConnected() && !((Socket) this.b).isInputShutdown() && !((Socket) this.b).isOutputShutdown();
    }

    public FileInputStream e(AssetManager assetManager, String assetName) throws IOException {
        FileInputStream stream = null;
        try {
            AssetFileDescriptor descriptor =
                    assetManager.openFd(assetName);
            stream = descriptor.createInputStream();
        } catch (FileNotFoundException ex) {
            String message = ex.getMessage();
            if (message != null) {
                if (message.contains("compressed")) {
                    ((e_2) c).k();
                }
            }
        }

        return stream;
    }

    public void f(byte[] receivedbuffer) {
        // Command code at offset 0, message length at offset 2, then tag/length/value fields from offset 4
        int pos = 0;
        int commandCode = NetworkUtil.readShort(receivedbuffer, pos);
        Logger.info(new Object[] { Integer.toHexString(commandCode) });
        Intent sendIntent = new Intent();
        int code;
        int lengthCommand;
        switch (commandCode) {
            case 0x489:
                Logger.debug();
                TransferResult transInfo = new TransferResult();
                lengthCommand = Math.min(z_2.l(receivedbuffer, 0x02), receivedbuffer.length);

                for (pos = 4; pos + 4 <= lengthCommand; ) {
                    code = z_2.l(receivedbuffer, pos);
                    pos += 2;

                    int length = z_2.l(receivedbuffer, pos);
                    pos += 2;
                    if (length < 0 || length > receivedbuffer.length - pos) {
                        break;
                    }

                    if (code == 0x48D) {
                        transInfo.transactionId = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { transInfo.transactionId });
                    }
                    else if (code == 0x317) {
                        transInfo.status = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { transInfo.status });
                    }
                    else if (code == 0x31B) {
                        transInfo.message = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { transInfo.message });
                    }

                    pos += length;
                }

                g = transInfo;
                sendIntent.setAction("money_transfer_action");
                ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                Logger.debug(new Object[0]);
                break;

            case 0x487:
                Logger.debug();
                h_2 tempAmountinfo = new h_2(6);
                lengthCommand = Math.min(z_2.l(receivedbuffer, 0x02), receivedbuffer.length);

                for (pos = 4; pos + 4 <= lengthCommand; ) {
                    code = z_2.l(receivedbuffer, pos);
                    pos += 2;

                    int length = z_2.l(receivedbuffer, pos);
                    pos += 2;
                    if (length < 0 || length > receivedbuffer.length - pos) {
                        break;
                    }

                    if (code == 0x317) {
                        tempAmountinfo.b = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { tempAmountinfo.b });
                    }
                    else if (code == 0x31B) {
                        tempAmountinfo.c = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { tempAmountinfo.c });
                    }
                    else if (code == 0x30C) {
                        tempAmountinfo.e = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { tempAmountinfo.e });
                    }
                    else if (code == 0x30A) {
                        tempAmountinfo.d = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { tempAmountinfo.d });
                    }
                    else if (code == 0x481) {
                        NetworkUtil.amountId = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { NetworkUtil.amountId });
                    }
                    pos += length;
                }

                f = tempAmountinfo;
                sendIntent.setAction("amount_action");
                ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                break;

            case 0x483:
                Logger.debug();
                String resultCode = null;
                lengthCommand = Math.min(NetworkUtil.readShort(receivedbuffer, 0x02), receivedbuffer.length);

                for (pos = 4; pos + 4 <= lengthCommand; ) {
                    code = NetworkUtil.readShort(receivedbuffer, pos);
                    pos += 2;
                    int length = NetworkUtil.readShort(receivedbuffer, pos);
                    pos += 2;
                    if (length < 0 || length > receivedbuffer.length - pos) {
                        break;
                    }
                    if (code == 0x481) {
                        NetworkUtil.loginId = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.info(new Object[] { NetworkUtil.loginId });
                    } else if (code == 0x44F) {
                        resultCode = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.info(new Object[] { resultCode });
                    }
                    pos += length;
                }

                if ("6".equals(resultCode)) {
                    if (!MoneyTransferReportFragment.awaitingLogin) {
                        Logger.debug(new Object[0]);
                        relogin(sendIntent);
                        return;
                    }
                    Logger.debug(new Object[0]);
                    d = NetworkUtil.parseCountries(receivedbuffer);
                    sendIntent.setAction("login_success_action");
                    ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                    return;
                }
                if ("0".equals(resultCode)) {
                    NetworkUtil.loginId = "";
                    NetworkUtil.amountId = "";
                    relogin(sendIntent);
                    Logger.debug(new Object[0]);
                    return;
                }
                if ("1".equals(resultCode)) {
                    loginAttempts = 0;
                    if (!MoneyTransferReportFragment.awaitingLogin && !MoneyTransferInputFragment.sLoading) {
                        d = NetworkUtil.parseCountries(receivedbuffer);
                        sendIntent.setAction("counrty_list_action");
                        ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                        Logger.debug(new Object[0]);
                        return;
                    }
                    if (!MoneyTransferReportFragment.awaitingLogin && MoneyTransferInputFragment.sLoading) {
                        sendIntent.setAction("retry_amount_request_action");
                        ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                        Logger.debug(new Object[0]);
                        return;
                    }
                    d = NetworkUtil.parseCountries(receivedbuffer);
                    sendIntent.setAction("login_success_action");
                    ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                    Logger.debug(new Object[0]);
                }
                return;

            case 0x20A:
                if (d == null) {
                    d = new ArrayList();
                }
                ((ArrayList) d).addAll(NetworkUtil.parseCountries(receivedbuffer));
                sendIntent.setAction("counrty_list_action");
                ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                Logger.debug();
                break;

            case 0x202:
                n.dismiss();
                sendIntent.setAction("login_failed_action");
                ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                break;

            case 0x20E:
                Logger.debug();
                ArrayList<TransferResult> statusArrayList = new ArrayList<>();
                TransferResult transferInfo = new TransferResult();
                lengthCommand = Math.min(NetworkUtil.readShort(receivedbuffer, 0x02), receivedbuffer.length);

                for (pos = 4; pos + 4 <= lengthCommand; ) {
                    code = NetworkUtil.readShort(receivedbuffer, pos);
                    pos += 2;
                    int length = NetworkUtil.readShort(receivedbuffer, pos);
                    pos += 2;
                    if (length < 0 || length > receivedbuffer.length - pos) {
                        break;
                    }

                    if (code == 0x48D) {
                        // Each transfer entry starts with its id
                        transferInfo = new TransferResult();
                        transferInfo.transactionId = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { transferInfo.transactionId });
                    }
                    else if (code == 0x317) {
                        transferInfo.status = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { transferInfo.status });
                    }
                    else if (code == 0x31B) {
                        transferInfo.message = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { transferInfo.message });
                        statusArrayList.add(transferInfo);
                    }
                    pos += length;

                }
                h = statusArrayList;
                sendIntent.setAction("check_status_action");
                ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                Logger.debug(new Object[0]);
                break;

            case 0x485:
                Logger.debug();
                BankListInfo bankListInfo = new BankListInfo();
                bankListInfo.currency = "";
                bankListInfo.serviceTypes = new ArrayList<>();
                bankListInfo.accountTypesByService = new ArrayList<>();
                ArrayList temp = new ArrayList<>();
                lengthCommand = Math.min(z_2.l(receivedbuffer, 0x02), receivedbuffer.length);

                for (pos = 4; pos + 4 <= lengthCommand; ) {
                    code = z_2.l(receivedbuffer, pos);
                    pos += 2;
                    int length = z_2.l(receivedbuffer, pos);
                    pos += 2;
                    if (length < 0 || length > receivedbuffer.length - pos) {
                        break;
                    }

                    if (code == 0x308) {
                        bankListInfo.currency = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { bankListInfo.currency });
                    } else if (code == 0x44C) {
                        // A new bank starts a new list for the entries that follow it
                        temp = new ArrayList<>();
                        String bankName = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { bankName });
                        ((ArrayList) bankListInfo.serviceTypes).add(bankName);
                        ((ArrayList) bankListInfo.accountTypesByService).add(temp);
                    } else if (code == 0x263) {
                        String entry = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { entry });
                        temp.add(entry);

                    }

                    pos += length;
                }

                e = bankListInfo;
                sendIntent.setAction("bank_list_action");
                ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
                Logger.debug(new Object[0]);
                break;

            default:
                Integer.toHexString(commandCode);
                Logger.warn();
                a = false;
                a();
                n.dismiss();
        }

    }

    // Sends the login again, at most twice a connection; then the login has failed.
    private void relogin(Intent sendIntent) {
        if (++loginAttempts > 2) {
            n.dismiss();
            sendIntent.setAction("login_failed_action");
            ((Context) c).getApplicationContext().sendBroadcast(sendIntent);
            return;
        }
        NetworkUtil.sendLogin((Socket) b, j, k);
    }

    public void g(int code, Serializable mesg) {
        ((Executor) b).execute(new a_2(this, code, mesg));
    }

}

/*
 * Keeps one shared client connection to the money-transfer server and turns its answer packets
 * into stored results and app-wide broadcasts. getInstance makes the singleton and binds it to the
 * calling activity. connect opens a socket to the static host and port and starts a
 * ServerReaderThread with this connection. handlePacket parses a packet, stores the result in a
 * field such as amountInfo or bankList, then broadcasts an action so screens reload from that
 * field; login answers also drive resends through relogin, capped by loginAttempts, and read two
 * static screen flags to pick the action. The socket and activity fields are untyped and are cast
 * to Socket, Executor, Context or InstallDiagnostics by different methods, so each method works
 * only while the field holds its type.
 */
package androidx.profileinstaller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import androidx.appcompat.widget.TopUpPacket;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.AmountInfo;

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

public final class MoneyTransferConnection {

    /**
     * The one shared connection; getInstance creates it on first use and nothing in this class
     * resets it.
     */
    public static MoneyTransferConnection instance;

    // Login credentials
    public static String userName = "";
    public static String password = "";
    // Server host and port
    public static String host = "";
    /**
     * Stays 0 until set; connect uses host and port as they are at the moment it is called.
     */
    public static int port;

    // Holds the socket, or the executor that runs callbacks
    public Object socket;
    // Holds the activity, or the callback listener
    public Object activity;
    /**
     * Country list from login answers and country packets, read by receivers of
     * counrty_list_action and login_success_action.
     */
    public Object countryList;
    /**
     * Last parsed BankListInfo, read after bank_list_action.
     */
    public Object bankList;
    /**
     * Last parsed AmountInfo, read after amount_action.
     */
    public Object amountInfo;
    /**
     * Last single TransferResult, read after money_transfer_action.
     */
    public Object transferResult;
    /**
     * Set true on creation and by each successful connect, and false only when an unknown command
     * arrives; isConnected does not read it.
     */
    public boolean connected;
    /**
     * List of TransferResult from the status packet, read after check_status_action.
     */
    public Object statusList;

    /**
     * Shared by every screen and created with the first activity passed to getInstance, so it
     * stays tied to that activity.
     */
    public static ProgressDialog progressDialog;
    // Logins resent on answers "0"/"6" since the connection opened
    public int loginAttempts;

    /**
     * Creates the singleton on the first call; every call rebinds activity to the caller, so later
     * broadcasts use the latest caller's application context.
     */
    public static MoneyTransferConnection getInstance(FragmentActivity activity) {
        if (MoneyTransferConnection.instance == null) {
            MoneyTransferConnection.instance = new MoneyTransferConnection();
            MoneyTransferConnection.instance.socket = null;
            MoneyTransferConnection.instance.activity = null;
            MoneyTransferConnection.instance.countryList = null;
            MoneyTransferConnection.instance.bankList = null;
            MoneyTransferConnection.instance.amountInfo = null;
            MoneyTransferConnection.instance.transferResult = null;
            MoneyTransferConnection.instance.statusList = null;
            MoneyTransferConnection.instance.connected = true;
            progressDialog = new ProgressDialog(activity);
        }
        MoneyTransferConnection.instance.activity = activity;

        return MoneyTransferConnection.instance;
    }

    /**
     * Closes and drops the socket, which makes isConnected false; with no socket the call throws
     * inside the try and is only logged.
     */
    public void disconnect() {
        Logger.debug(new Object[0]);
        try {
            ((Socket) this.socket).close();
            this.socket = null;
            Logger.debug();
        } catch (Exception ex) {
            Logger.debug(new Object[0]);
            ex.printStackTrace();
        }

    }

    public void connect() {
        Logger.debug(new Object[0]);

        try {
            // Clearing both ids and the attempt count makes the next login answer start a new
            // session, and relogin may again resend twice.
            NetworkUtil.loginId = "";
            NetworkUtil.amountId = "";
            this.loginAttempts = 0;
            System.setProperty("http.keepAlive", "false");
            // Blocks until the server accepts or refuses; on an IOException, socket keeps its old
            // value, connected is not set and no reader starts.
            this.socket = new Socket(MoneyTransferConnection.host, MoneyTransferConnection.port);
            this.connected = true;
            (new ServerReaderThread(0, this)).start();
            Logger.debug();
        } catch (IOException ex) {
            Logger.debug(new Object[0]);
            ex.printStackTrace();
        }

    }

    /**
     * True only when the singleton exists and the socket is open, connected and shut down in
     * neither direction; a null socket returns false before any cast.
     */
    public boolean isConnected() {
        return MoneyTransferConnection.instance != null && this.socket != null && !((Socket) this.socket).isClosed() && ((Socket) this.socket).isConnected() && !((Socket) this.socket).isInputShutdown() && !((Socket) this.socket).isOutputShutdown();
    }

    /**
     * Opens an asset through its file descriptor and returns null when that fails. openFd fails
     * for compressed assets, and then activity, which must be an InstallDiagnostics, is told
     * through onProfileCompressed. Other IOExceptions reach the caller.
     */
    public FileInputStream openStreamFromAssets(AssetManager assetManager, String assetName) throws IOException {
        FileInputStream stream = null;
        try {
            AssetFileDescriptor descriptor =
                    assetManager.openFd(assetName);
            stream = descriptor.createInputStream();
        } catch (FileNotFoundException ex) {
            String message = ex.getMessage();
            if (message != null) {
                if (message.contains("compressed")) {
                    ((InstallDiagnostics) activity).onProfileCompressed();
                }
            }
        }

        return stream;
    }

    /**
     * Dispatches one received packet by its command code. Each known code parses its
     * tag-length-value fields into a result, stores it in a field and broadcasts an action through
     * the activity's application context, so activity must be a Context here.
     */
    public void handlePacket(byte[] receivedbuffer) {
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
                // The loop limit is the smaller of the header length and the buffer size: a header
                // of 40 on a 30-byte buffer gives 30, so reads cannot run past the buffer.
                lengthCommand = Math.min(TopUpPacket.readUnsignedShort(receivedbuffer, 0x02), receivedbuffer.length);

                // Runs while a whole 4-byte tag and length header fits below the limit; a field
                // starting at 4 with length 6 moves pos to 14.
                for (pos = 4; pos + 4 <= lengthCommand; ) {
                    code = TopUpPacket.readUnsignedShort(receivedbuffer, pos);
                    pos += 2;

                    int length = TopUpPacket.readUnsignedShort(receivedbuffer, pos);
                    pos += 2;
                    // Stops at a value that would run past the buffer: at pos 8 in a 12-byte
                    // buffer, a length of 6 breaks because only 4 bytes remain; fields read so far
                    // are kept.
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

                    // Advancing by length also steps over unknown tags.
                    pos += length;
                }

                // Stored before the broadcast, so the receiver finds the new result in
                // transferResult.
                transferResult = transInfo;
                sendIntent.setAction("money_transfer_action");
                ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                Logger.debug(new Object[0]);
                break;

            case 0x487:
                Logger.debug();
                AmountInfo tempAmountinfo = new AmountInfo(6);
                lengthCommand = Math.min(TopUpPacket.readUnsignedShort(receivedbuffer, 0x02), receivedbuffer.length);

                for (pos = 4; pos + 4 <= lengthCommand; ) {
                    code = TopUpPacket.readUnsignedShort(receivedbuffer, pos);
                    pos += 2;

                    int length = TopUpPacket.readUnsignedShort(receivedbuffer, pos);
                    pos += 2;
                    if (length < 0 || length > receivedbuffer.length - pos) {
                        break;
                    }

                    if (code == 0x317) {
                        tempAmountinfo.resultCode = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { tempAmountinfo.resultCode });
                    }
                    else if (code == 0x31B) {
                        tempAmountinfo.message = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { tempAmountinfo.message });
                    }
                    else if (code == 0x30C) {
                        tempAmountinfo.smsCost = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { tempAmountinfo.smsCost });
                    }
                    else if (code == 0x30A) {
                        tempAmountinfo.totalCost = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { tempAmountinfo.totalCost });
                    }
                    else if (code == 0x481) {
                        // Stored globally rather than in the AmountInfo; connect and a login
                        // answer of "0" clear it.
                        NetworkUtil.amountId = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { NetworkUtil.amountId });
                    }
                    pos += length;
                }

                amountInfo = tempAmountinfo;
                sendIntent.setAction("amount_action");
                ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                break;

            case 0x483:
                Logger.debug();
                // Stays null when no result tag arrives; then no branch below matches and nothing
                // is broadcast.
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

                // Answer "6": unless a report screen awaits the login, the login is sent again;
                // while one waits, the countries are parsed and login success is broadcast.
                if ("6".equals(resultCode)) {
                    if (!MoneyTransferReportFragment.awaitingLogin) {
                        Logger.debug(new Object[0]);
                        relogin(sendIntent);
                        return;
                    }
                    Logger.debug(new Object[0]);
                    // Parses countries from the whole login packet, not from the fields read
                    // above.
                    countryList = NetworkUtil.parseCountries(receivedbuffer);
                    sendIntent.setAction("login_success_action");
                    ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                    return;
                }
                // Answer "0": the ids are dropped and the login is resent, within the limit in
                // relogin.
                if ("0".equals(resultCode)) {
                    NetworkUtil.loginId = "";
                    NetworkUtil.amountId = "";
                    relogin(sendIntent);
                    Logger.debug(new Object[0]);
                    return;
                }
                // Answer "1" succeeds and resets the attempt count. The two screen flags pick the
                // route: neither set gives the country list, only sLoading gives the quote retry,
                // and awaitingLogin gives login success whatever sLoading is.
                if ("1".equals(resultCode)) {
                    loginAttempts = 0;
                    if (!MoneyTransferReportFragment.awaitingLogin && !MoneyTransferInputFragment.sLoading) {
                        countryList = NetworkUtil.parseCountries(receivedbuffer);
                        sendIntent.setAction("counrty_list_action");
                        ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                        Logger.debug(new Object[0]);
                        return;
                    }
                    if (!MoneyTransferReportFragment.awaitingLogin && MoneyTransferInputFragment.sLoading) {
                        // TransferFormReceiver answers this by sending the quote and clearing
                        // sLoading.
                        sendIntent.setAction("retry_amount_request_action");
                        ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                        Logger.debug(new Object[0]);
                        return;
                    }
                    countryList = NetworkUtil.parseCountries(receivedbuffer);
                    sendIntent.setAction("login_success_action");
                    ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                    Logger.debug(new Object[0]);
                }
                return;

            case 0x20A:
                // Country packets append to the existing list, so several packets build one list;
                // a login answer that parses countries replaces it.
                if (countryList == null) {
                    countryList = new ArrayList();
                }
                ((ArrayList) countryList).addAll(NetworkUtil.parseCountries(receivedbuffer));
                sendIntent.setAction("counrty_list_action");
                ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                Logger.debug();
                break;

            case 0x202:
                // The server refused the login: the dialog closes and login failure is broadcast,
                // while loginAttempts is left as it is.
                progressDialog.dismiss();
                sendIntent.setAction("login_failed_action");
                ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                break;

            case 0x20E:
                Logger.debug();
                ArrayList<TransferResult> statusArrayList = new ArrayList<>();
                // A placeholder, so status or message tags that come before any id still have an
                // object to fill.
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
                        // An entry joins the list only when its message tag arrives. For example,
                        // the tags id "A", status and message give one entry, while an id with no
                        // message adds nothing.
                        statusArrayList.add(transferInfo);
                    }
                    pos += length;

                }
                statusList = statusArrayList;
                sendIntent.setAction("check_status_action");
                ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                Logger.debug(new Object[0]);
                break;

            case 0x485:
                Logger.debug();
                BankListInfo bankListInfo = new BankListInfo();
                // Starts with an empty currency and empty lists, so receivers get no nulls when
                // tags are missing.
                bankListInfo.currency = "";
                bankListInfo.serviceTypes = new ArrayList<>();
                bankListInfo.accountTypesByService = new ArrayList<>();
                // Account types that arrive before any bank go into this list, which is never
                // attached to the result.
                ArrayList accountTypes = new ArrayList<>();
                lengthCommand = Math.min(TopUpPacket.readUnsignedShort(receivedbuffer, 0x02), receivedbuffer.length);

                for (pos = 4; pos + 4 <= lengthCommand; ) {
                    code = TopUpPacket.readUnsignedShort(receivedbuffer, pos);
                    pos += 2;
                    int length = TopUpPacket.readUnsignedShort(receivedbuffer, pos);
                    pos += 2;
                    if (length < 0 || length > receivedbuffer.length - pos) {
                        break;
                    }

                    if (code == 0x308) {
                        bankListInfo.currency = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { bankListInfo.currency });
                    } else if (code == 0x44C) {
                        // A new bank starts a new list for the entries that follow it
                        accountTypes = new ArrayList<>();
                        String bankName = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { bankName });
                        ((ArrayList) bankListInfo.serviceTypes).add(bankName);
                        ((ArrayList) bankListInfo.accountTypesByService).add(accountTypes);
                    } else if (code == 0x263) {
                        String entry = new String(NetworkUtil.copyBytes(receivedbuffer, pos, length));
                        Logger.debug(new Object[] { entry });
                        accountTypes.add(entry);

                    }

                    pos += length;
                }

                bankList = bankListInfo;
                sendIntent.setAction("bank_list_action");
                ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
                Logger.debug(new Object[0]);
                break;

            // An unknown command marks the connection down, closes the socket and closes the
            // dialog; no broadcast is sent.
            default:
                Logger.warn();
                connected = false;
                disconnect();
                progressDialog.dismiss();
        }

    }

    // Sends the login again, at most twice a connection; then the login has failed.
    private void relogin(Intent sendIntent) {
        // The count rises before the check, so the first and second calls resend and the third
        // broadcasts failure; connect and a "1" answer reset it.
        if (++loginAttempts > 2) {
            progressDialog.dismiss();
            sendIntent.setAction("login_failed_action");
            ((Context) activity).getApplicationContext().sendBroadcast(sendIntent);
            return;
        }
        // Sends the static userName and password as they are at the time of the call.
        NetworkUtil.sendLogin((Socket) socket, userName, password);
    }

    /**
     * Works only while socket holds an Executor rather than a Socket; the runnable calls
     * onResultReceived on activity when that executor runs it.
     */
    public void postResult(int code, Serializable mesg) {
        ((Executor) socket).execute(new DiagnosticsResultRunnable(this, code, mesg));
    }

}

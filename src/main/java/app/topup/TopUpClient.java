package app.topup;

import android.app.ProgressDialog;
import android.content.Intent;

import androidx.appcompat.widget.z_2;

import app.moneytransfer.WorkerThread;

import com.bumptech.glide.d_2;
import com.elvalio.itelmobiledialer.util.BaseActivity;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import common.CountryListData;
import logging.Logger;
import logging.LoggerHolder;
import models.OperatorListData;
import payment.TopUpAmountData;

public final class TopUpClient {
    public static ProgressDialog progressDialog;
    public BaseActivity activity;
    public boolean connected;
    public CountryListData countryList;
    public OperatorListData operatorList;
    public String sessionKey;
    public Socket socket;
    public static String authKey = "";
    public static TopUpClient instance = null;
    public TopUpStatusInfo topUpResult;
    public static String host = "";
    public static int port = 0;
    public WorkerThread readerThread;
    public TopUpAmountData topUpAmount;
    public ArrayList statusList;
    public static String userName = "";

    public static TopUpClient getInstance(final BaseActivity activity) {
        if (instance == null) {
            instance = new TopUpClient();
            instance.socket = null;
            instance.activity = null;
            instance.countryList = null;
            instance.operatorList = null;
            instance.topUpAmount = null;
            instance.topUpResult = null;
            instance.sessionKey = null;
            instance.statusList = null;
            instance.connected = true;
            instance.readerThread = null;
            progressDialog = new ProgressDialog(activity);
        }
        instance.activity = activity;
        return instance;
    }

    public final void disconnect() {
        if (this.socket == null || this.socket.isClosed()) {
            Object[] objArr = new Object[0];
            LoggerHolder.instance.getClass();
            Logger.warn(objArr);
            return;
        }
        Object[] objArr2 = new Object[0];
        LoggerHolder.instance.getClass();
        Logger.info(objArr2);
        try {
            this.connected = false;
            this.readerThread.interrupt();
            this.socket.close();
            this.socket = null;
            Logger.debug();
        } catch (Exception e) {
            Object[] objArr3 = new Object[0];
            LoggerHolder.instance.getClass();
            Logger.error(objArr3);
            e.printStackTrace();
        }
    }

    public final void connect() {
        try {
            if (isConnected()) {
                Object[] objArr = new Object[0];
                LoggerHolder.instance.getClass();
                Logger.warn(objArr);
                return;
            }
            Object[] objArr2 = new Object[0];
            LoggerHolder.instance.getClass();
            Logger.info(objArr2);
            this.sessionKey = null;
            this.socket = new Socket(host, port);
            this.connected = true;
            this.readerThread = new WorkerThread(1, this);
            this.readerThread.start();
            // The server's challenge (271) is answered before any request of this session goes out.
            synchronized (this) {
                long until = System.currentTimeMillis() + 10000;
                while (this.sessionKey == null && isConnected() && System.currentTimeMillis() < until) {
                    wait(until - System.currentTimeMillis());
                }
            }
            Logger.debug();
        } catch (IOException | InterruptedException e) {
            Object[] objArr3 = new Object[0];
            LoggerHolder.instance.getClass();
            Logger.error(objArr3);
            e.printStackTrace();
        }
    }

    public final boolean isConnected() {
        return (instance == null || this.socket == null || this.socket.isClosed() || !this.socket.isConnected() || this.socket.isInputShutdown() || this.socket.isOutputShutdown()) ? false : true;
    }

    private static boolean fieldFits(byte[] bArr, int offset, int length) {
        return offset >= 0 && length >= 0 && offset <= bArr.length - length;
    }

    // A packet is a 2-byte type, a 2-byte body length and the body.
    public final byte[] readPacket() throws IOException {
        byte[] bArr = new byte[2];
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        in.readFully(bArr, 0, 2);
        int readUnsignedShort = z_2.l(bArr, 0);
        Object[] objArr = new Object[1];
        objArr[0] = Integer.valueOf(readUnsignedShort);
        LoggerHolder.instance.getClass();
        Logger.verbose(objArr);
        byte[] bArr2 = new byte[2];
        in.readFully(bArr2, 0, 2);
        int readUnsignedShort2 = z_2.l(bArr2, 0);
        byte[] bArr3 = new byte[readUnsignedShort2];
        int i = 0;
        while (i < readUnsignedShort2) {
            int read = this.socket.getInputStream().read(bArr3, i, readUnsignedShort2 - i);
            if (read < 0) {
                throw new EOFException();
            }
            i += read;
        }
        objArr = new Object[1];
        byte[] bArr4 = new byte[(readUnsignedShort2 + 4)];
        System.arraycopy(bArr, 0, bArr4, 0, 2);
        System.arraycopy(bArr2, 0, bArr4, 2, 2);
        System.arraycopy(bArr3, 0, bArr4, 4, readUnsignedShort2);
        objArr[0] = new String(bArr4);
        LoggerHolder.instance.getClass();
        Logger.verbose(objArr);
        return bArr4;
    }

    public final void handlePacket(byte[] input) {
        byte[] bArr = input;
        int readUnsignedShort = z_2.l(bArr, 0);
        Intent intent = new Intent();
        Object[] objArr = new Object[1];
        objArr[0] = Integer.toHexString(readUnsignedShort);
        LoggerHolder.instance.getClass();
        Logger.info(objArr);
        // The body after the 4-byte header is a run of (type, length, value) fields; the length at
        // offset 2 counts the body only, so the fields end 4 bytes after it.
        int i = 4;
        if (readUnsignedShort != 271) {
            ArrayList arrayList;
            int i2;
            switch (readUnsignedShort) {
                case 514:
                    progressDialog.dismiss();
                    Logger.info();
                    intent.setAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    Logger.info();
                    return;
                case 522:
                    Logger.debug();
                    CountryListData countryListData = new CountryListData();
                    countryListData.token = "";
                    countryListData.countries = new ArrayList();
                    int readUnsignedShort2 = z_2.l(bArr, 2) + 4;
                    while (i < readUnsignedShort2) {
                        if (!fieldFits(bArr, i, 4)) {
                            break;
                        }
                        int readUnsignedShort3 = z_2.l(bArr, i);
                        int readUnsignedShort4 = z_2.l(bArr, i + 2);
                        i += 4;
                        if (!fieldFits(bArr, i, readUnsignedShort4)) {
                            break;
                        }
                        if (readUnsignedShort3 == 770) {
                            countryListData.token = new String(d_2.x(bArr, i, readUnsignedShort4));
                            Object[] objArr2 = new Object[1];
                            objArr2[0] = countryListData.token;
                            LoggerHolder.instance.getClass();
                            Logger.info(objArr2);
                        } else if (readUnsignedShort3 == 775 && readUnsignedShort4 >= 2) {
                            i2 = z_2.l(bArr, i);
                            String str = new String(d_2.x(bArr, i + 2, readUnsignedShort4 - 2));
                            Object[] objArr3 = new Object[0];
                            LoggerHolder.instance.getClass();
                            Logger.info(objArr3);
                            ((ArrayList) countryListData.countries).add(new TopUpOption(i2, str));
                        }
                        i += readUnsignedShort4;
                    }
                    this.countryList = countryListData;
                    this.sessionKey = (String) countryListData.token;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    return;
                case 523:
                    Logger.debug();
                    OperatorListData operatorListData = new OperatorListData(14);
                    operatorListData.title = "";
                    operatorListData.operators = new ArrayList();
                    operatorListData.products = new ArrayList();
                    arrayList = new ArrayList();
                    int readUnsignedShort5 = z_2.l(bArr, 2) + 4;
                    i2 = readUnsignedShort5;
                    while (i < i2) {
                        if (!fieldFits(bArr, i, 4)) {
                            break;
                        }
                        int readUnsignedShort6 = z_2.l(bArr, i);
                        int readUnsignedShort7 = z_2.l(bArr, i + 2);
                        i += 4;
                        if (!fieldFits(bArr, i, readUnsignedShort7)) {
                            break;
                        }
                        Object[] objArr4;
                        if (readUnsignedShort6 == 776) {
                            operatorListData.title = new String(d_2.x(bArr, i, readUnsignedShort7));
                            objArr4 = new Object[1];
                            objArr4[0] = operatorListData.title;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr4);
                        } else if (readUnsignedShort6 == 772 && readUnsignedShort7 >= 2) {
                            arrayList = new ArrayList();
                            readUnsignedShort5 = z_2.l(bArr, i);
                            String str = new String(d_2.x(bArr, i + 2, readUnsignedShort7 - 2));
                            objArr4 = new Object[1];
                            objArr4[0] = str;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr4);
                            ((ArrayList) operatorListData.operators).add(new TopUpOption(readUnsignedShort5, str));
                            ((ArrayList) operatorListData.products).add(arrayList);
                        } else if (readUnsignedShort6 == 787 && readUnsignedShort7 >= 2) {
                            readUnsignedShort5 = z_2.l(bArr, i);
                            String str = new String(d_2.x(bArr, i + 2, readUnsignedShort7 - 2));
                            objArr4 = new Object[1];
                            objArr4[0] = str;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr4);
                            arrayList.add(new TopUpOption(readUnsignedShort5, str));
                        }
                        i += readUnsignedShort7;
                    }
                    this.operatorList = operatorListData;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    return;
                case 524:
                    Logger.debug();
                    TopUpAmountData topUpAmountData = new TopUpAmountData();
                    topUpAmountData.amount = "";
                    topUpAmountData.currency = "";
                    topUpAmountData.minimum = "";
                    topUpAmountData.number = "";
                    topUpAmountData.description = "";
                    int readUnsignedShort8 = z_2.l(bArr, 2) + 4;
                    while (i < readUnsignedShort8) {
                        if (!fieldFits(bArr, i, 4)) {
                            break;
                        }
                        readUnsignedShort = z_2.l(bArr, i);
                        i2 = z_2.l(bArr, i + 2);
                        i += 4;
                        if (!fieldFits(bArr, i, i2)) {
                            break;
                        }
                        Object[] objArr5;
                        if (readUnsignedShort == 800) {
                            topUpAmountData.amount = new String(d_2.x(bArr, i, i2));
                            objArr5 = new Object[1];
                            objArr5[0] = topUpAmountData.amount;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr5);
                        } else if (readUnsignedShort == 795) {
                            topUpAmountData.currency = new String(d_2.x(bArr, i, i2));
                            objArr5 = new Object[1];
                            objArr5[0] = topUpAmountData.currency;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr5);
                        } else if (readUnsignedShort == 778) {
                            topUpAmountData.minimum = new String(d_2.x(bArr, i, i2));
                            objArr5 = new Object[1];
                            objArr5[0] = topUpAmountData.minimum;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr5);
                        } else if (readUnsignedShort == 774) {
                            topUpAmountData.number = new String(d_2.x(bArr, i, i2));
                            objArr5 = new Object[1];
                            objArr5[0] = topUpAmountData.number;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr5);
                        } else if (readUnsignedShort == 804) {
                            topUpAmountData.description = new String(d_2.x(bArr, i, i2));
                            objArr5 = new Object[1];
                            objArr5[0] = topUpAmountData.description;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr5);
                        }
                        i += i2;
                    }
                    this.topUpAmount = topUpAmountData;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    return;
                case 525:
                    Logger.debug();
                    TopUpStatusInfo topUpStatusInfo = new TopUpStatusInfo();
                    readUnsignedShort = z_2.l(bArr, 2) + 4;
                    while (i < readUnsignedShort) {
                        if (!fieldFits(bArr, i, 4)) {
                            break;
                        }
                        i2 = z_2.l(bArr, i);
                        int readUnsignedShort9 = z_2.l(bArr, i + 2);
                        i += 4;
                        if (!fieldFits(bArr, i, readUnsignedShort9)) {
                            break;
                        }
                        if (i2 == 784) {
                            topUpStatusInfo.reference = new String(d_2.x(bArr, i, readUnsignedShort9));
                            objArr = new Object[1];
                            objArr[0] = topUpStatusInfo.reference;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr);
                        } else if (i2 == 791) {
                            topUpStatusInfo.status = new String(d_2.x(bArr, i, readUnsignedShort9));
                            objArr = new Object[1];
                            objArr[0] = topUpStatusInfo.status;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr);
                        } else if (i2 == 798) {
                            Object[] objArr6 = new Object[1];
                            objArr6[0] = new String(d_2.x(bArr, i, readUnsignedShort9));
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr6);
                        } else if (i2 == 795) {
                            topUpStatusInfo.message = new String(d_2.x(bArr, i, readUnsignedShort9));
                            Object[] objArr7 = new Object[1];
                            objArr7[0] = topUpStatusInfo.message;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr7);
                        }
                        i += readUnsignedShort9;
                    }
                    this.topUpResult = topUpStatusInfo;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    if (isConnected()) {
                        d_2.D(this.socket, userName, d_2.q(this.sessionKey + userName + authKey));
                    }
                    disconnect();
                    return;
                case 526:
                    Logger.debug();
                    ArrayList arrayList2 = new ArrayList();
                    TopUpStatusInfo topUpStatusInfo2 = new TopUpStatusInfo();
                    int readUnsignedShort10 = z_2.l(bArr, 2) + 4;
                    while (i < readUnsignedShort10) {
                        if (!fieldFits(bArr, i, 4)) {
                            break;
                        }
                        readUnsignedShort = z_2.l(bArr, i);
                        i2 = z_2.l(bArr, i + 2);
                        i += 4;
                        if (!fieldFits(bArr, i, i2)) {
                            break;
                        }
                        if (readUnsignedShort == 784) {
                            topUpStatusInfo2 = new TopUpStatusInfo();
                            topUpStatusInfo2.reference = new String(d_2.x(bArr, i, i2));
                            Object[] objArr8 = new Object[1];
                            objArr8[0] = topUpStatusInfo2.reference;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr8);
                        } else if (readUnsignedShort == 791) {
                            topUpStatusInfo2.status = new String(d_2.x(bArr, i, i2));
                            Object[] objArr8 = new Object[1];
                            objArr8[0] = topUpStatusInfo2.status;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr8);
                        } else if (readUnsignedShort == 798) {
                            Object[] objArr8 = new Object[1];
                            objArr8[0] = new String(d_2.x(bArr, i, i2));
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr8);
                        } else if (readUnsignedShort == 795) {
                            topUpStatusInfo2.message = new String(d_2.x(bArr, i, i2));
                            Object[] objArr9 = new Object[1];
                            objArr9[0] = topUpStatusInfo2.message;
                            LoggerHolder.instance.getClass();
                            Logger.debug(objArr9);
                            arrayList2.add(topUpStatusInfo2);
                        }
                        i += i2;
                    }
                    this.statusList = arrayList2;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    return;
                default:
                    Logger.warn(Integer.toHexString(readUnsignedShort));
                    this.connected = false;
                    if (isConnected()) {
                        d_2.D(this.socket, userName, d_2.q(this.sessionKey + userName + authKey));
                    }
                    disconnect();
                    progressDialog.dismiss();
                    return;
            }
        }
        // Server challenge: answer with a hash of the challenge and the credentials.
        Logger.debug();
        int readUnsignedShort13 = z_2.l(bArr, 2) + 4;
        String challenge = "";
        while (i < readUnsignedShort13) {
            if (!fieldFits(bArr, i, 4)) {
                break;
            }
            int readUnsignedShort11 = z_2.l(bArr, i);
            int readUnsignedShort12 = z_2.l(bArr, i + 2);
            i += 4;
            if (!fieldFits(bArr, i, readUnsignedShort12)) {
                break;
            }
            if (readUnsignedShort11 == 770) {
                challenge = new String(d_2.x(bArr, i, readUnsignedShort12));
                Object[] objArr10 = new Object[1];
                objArr10[0] = challenge;
                LoggerHolder.instance.getClass();
                Logger.debug(objArr10);
            }
            i += readUnsignedShort12;
        }
        this.sessionKey = challenge;
        Object[] objArr11 = new Object[1];
        objArr11[0] = challenge;
        LoggerHolder.instance.getClass();
        Logger.info(objArr11);
        Socket currentSocket = this.socket;
        String response = d_2.q(this.sessionKey + userName + authKey);
        Logger.debug();
        z_2 packet = new z_2(527);
        packet.g();
        packet.c(770, response);
        try {
            currentSocket.getOutputStream().write(z_2.k((byte[]) packet.c));
        } catch (Exception e) {
            e.printStackTrace();
            Object[] objArr12 = new Object[0];
            LoggerHolder.instance.getClass();
            Logger.error(objArr12);
            // Unanswered, the session cannot log in: callers see the client disconnected.
            disconnect();
        }
        synchronized (this) {
            notifyAll();
        }
    }
}

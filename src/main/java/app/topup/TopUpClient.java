/*
 * Keeps one shared client for a socket session with the top-up server: it opens the connection,
 * reads length-prefixed packets, parses their typed fields into list and result objects and
 * announces each result by broadcast. connect opens the socket and starts a ServerReaderThread
 * given this client. It then blocks until handlePacket has answered the server's challenge and set
 * sessionKey, or until ten seconds pass. Each parsed packet replaces one public field
 * (countryList, operatorList, topUpAmount, topUpResult or statusList), and that field is already
 * set when its broadcast is sent. The static host, port, userName and authKey are read when
 * connecting and hashing, and progressDialog is shared with the tasks that show and dismiss it.
 */
package app.topup;

import android.app.ProgressDialog;
import android.content.Intent;

import androidx.appcompat.widget.TopUpPacket;

import app.moneytransfer.ServerReaderThread;

import com.bumptech.glide.TopUpHelpers;
import com.elvalio.itelmobiledialer.util.BaseActivity;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import common.CountryListData;
import logging.Logger;
import models.OperatorListData;
import payment.TopUpAmountData;

public final class TopUpClient {
    /**
     * Shared by every task in this package: created once in getInstance with the first caller's
     * activity, later replaced in the tasks' onPreExecute and dismissed on failures and on some
     * packets.
     */
    public static ProgressDialog progressDialog;
    public BaseActivity activity;
    /**
     * Set true at creation and in connect, and false in disconnect and for unknown packets;
     * isConnected does not read it and looks only at the socket.
     */
    public boolean connected;
    public CountryListData countryList;
    public OperatorListData operatorList;
    /**
     * Null from connect until the challenge or a country-list token arrives; connect waits on it,
     * and it is hashed with userName and authKey to answer the challenge and to log out.
     */
    public String sessionKey;
    public Socket socket;
    public static String authKey = "";
    public static TopUpClient instance = null;
    public TopUpStatusInfo topUpResult;
    public static String host = "";
    public static int port = 0;
    public ServerReaderThread readerThread;
    public TopUpAmountData topUpAmount;
    public ArrayList statusList;
    public static String userName = "";

    /**
     * Builds the client on first use with every reference field null and connected true, then on
     * each call points it at the given activity and returns it.
     */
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
        // handlePacket sends its broadcasts through this activity's application context, so the
        // latest caller's activity is the one used.
        instance.activity = activity;
        return instance;
    }

    public final void disconnect() {
        // Nothing open to close: a second disconnect, or one before any connect, only logs a
        // warning.
        if (this.socket == null || this.socket.isClosed()) {
            Logger.warn();
            return;
        }
        Logger.info();
        try {
            this.connected = false;
            this.readerThread.interrupt();
            // Closing the socket also makes a read blocked on it in another thread fail with an
            // exception.
            this.socket.close();
            this.socket = null;
            Logger.debug();
        } catch (Exception e) {
            Logger.error();
            e.printStackTrace();
        }
    }

    public final void connect() {
        try {
            if (isConnected()) {
                Logger.warn();
                return;
            }
            Logger.info();
            // Cleared so the wait below ends only for a key set during this session.
            this.sessionKey = null;
            // Blocks while the TCP connection to the static host and port is made; if it throws,
            // the catch below only logs it and isConnected stays false.
            this.socket = new Socket(host, port);
            this.connected = true;
            this.readerThread = new ServerReaderThread(1, this);
            this.readerThread.start();
            // The server's challenge (271) is answered before any request of this session goes out.
            synchronized (this) {
                // Example: starting at time t, the deadline is t + 10000 ms. A challenge handled
                // at t + 300 sets sessionKey and calls notifyAll, which ends the loop; with no
                // challenge the loop gives up at t + 10000 with sessionKey still null and the
                // socket still open.
                long until = System.currentTimeMillis() + 10000;
                while (this.sessionKey == null && isConnected() && System.currentTimeMillis() < until) {
                    // wait releases this object's monitor, which handlePacket needs for its
                    // notifyAll; the loop checks again after each wakeup, so an early wakeup only
                    // recomputes the time left.
                    wait(until - System.currentTimeMillis());
                }
            }
            Logger.debug();
        } catch (IOException | InterruptedException e) {
            Logger.error();
            e.printStackTrace();
        }
    }

    public final boolean isConnected() {
        // True only with a live instance and a socket that is open, connected and not shut down in
        // either direction; the connected field and sessionKey play no part.
        return (instance == null || this.socket == null || this.socket.isClosed() || !this.socket.isConnected() || this.socket.isInputShutdown() || this.socket.isOutputShutdown()) ? false : true;
    }

    /**
     * True when bytes offset up to offset + length - 1 lie inside data; comparing against
     * data.length - length avoids overflowing offset + length. Example: 10 bytes, offset 8, length
     * 4 gives 8 <= 6, false.
     */
    private static boolean fieldFits(byte[] data, int offset, int length) {
        return offset >= 0 && length >= 0 && offset <= data.length - length;
    }

    // A packet is a 2-byte type, a 2-byte body length and the body.
    public final byte[] readPacket() throws IOException {
        byte[] typeBytes = new byte[2];
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        // readFully blocks until both bytes arrive and throws EOFException if the stream ends
        // first.
        in.readFully(typeBytes, 0, 2);
        int type = TopUpPacket.readUnsignedShort(typeBytes, 0);
        Logger.verbose(Integer.valueOf(type));
        byte[] lengthBytes = new byte[2];
        in.readFully(lengthBytes, 0, 2);
        // An unsigned 16-bit length, so a body holds at most 65535 bytes; a length of 0 gives an
        // empty body and skips the loop.
        int length = TopUpPacket.readUnsignedShort(lengthBytes, 0);
        byte[] body = new byte[length];
        int offset = 0;
        // read may return fewer bytes than asked, so this repeats until the body is full; -1 means
        // the stream ended mid-body.
        while (offset < length) {
            int read = this.socket.getInputStream().read(body, offset, length - offset);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
        }
        // Rebuilds the full packet so handlePacket finds the type at offset 0 and the length at 2;
        // a body length of 6 gives a 10-byte array with the body from offset 4.
        byte[] packet = new byte[(length + 4)];
        System.arraycopy(typeBytes, 0, packet, 0, 2);
        System.arraycopy(lengthBytes, 0, packet, 2, 2);
        System.arraycopy(body, 0, packet, 4, length);
        Logger.verbose(new String(packet));
        return packet;
    }

    /**
     * Decodes one packet by its type, stores the result in a field and broadcasts an action for
     * it; type 271 is answered after the switch, and type 525 and unknown types also log out and
     * disconnect.
     */
    public final void handlePacket(byte[] data) {
        int packetType = TopUpPacket.readUnsignedShort(data, 0);
        Intent intent = new Intent();
        Logger.info(Integer.toHexString(packetType));
        // The body after the 4-byte header is a run of (type, length, value) fields; the length at
        // offset 2 counts the body only, so the fields end 4 bytes after it.
        int offset = 4;
        if (packetType != 271) {
            ArrayList operatorProducts;
            switch (packetType) {
                case 514:
                    // Login failure dismisses the dialog and sends the login-failed broadcast, but
                    // leaves the socket open.
                    progressDialog.dismiss();
                    Logger.info();
                    intent.setAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    Logger.info();
                    return;
                case 522:
                    Logger.debug();
                    // Country list: a token field and any number of country entries.
                    CountryListData countryListData = new CountryListData();
                    countryListData.token = "";
                    countryListData.countries = new ArrayList();
                    // Each loop here stops at the declared end and breaks early when a field
                    // header or value would pass the array's end, so a truncated packet keeps the
                    // fields read before the cut. Example: length 12 gives end 16; a field at
                    // offset 4 with value length 3 has its value at 8 to 10, and the next field
                    // starts at 11.
                    int countriesEnd = TopUpPacket.readUnsignedShort(data, 2) + 4;
                    while (offset < countriesEnd) {
                        if (!fieldFits(data, offset, 4)) {
                            break;
                        }
                        int fieldType = TopUpPacket.readUnsignedShort(data, offset);
                        int fieldLength = TopUpPacket.readUnsignedShort(data, offset + 2);
                        offset += 4;
                        if (!fieldFits(data, offset, fieldLength)) {
                            break;
                        }
                        if (fieldType == 770) {
                            countryListData.token = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.info(countryListData.token);
                        } else if (fieldType == 775 && fieldLength >= 2) {
                            int code = TopUpPacket.readUnsignedShort(data, offset);
                            String name = new String(TopUpHelpers.copyBytes(data, offset + 2, fieldLength - 2));
                            Logger.info();
                            ((ArrayList) countryListData.countries).add(new TopUpOption(code, name));
                        }
                        // Every field, matched or not, advances offset by its length, so unknown
                        // field types are skipped.
                        offset += fieldLength;
                    }
                    this.countryList = countryListData;
                    // The list's token replaces the session key used by later hashes.
                    this.sessionKey = (String) countryListData.token;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    return;
                case 523:
                    Logger.debug();
                    // Operator list: an optional title, then operator fields, each followed by the
                    // product fields that belong to it.
                    OperatorListData operatorListData = new OperatorListData(14);
                    operatorListData.title = "";
                    operatorListData.operators = new ArrayList();
                    operatorListData.products = new ArrayList();
                    // Holds products that come before any operator field; this list is never
                    // stored, so such products are dropped.
                    operatorProducts = new ArrayList();
                    int operatorsEnd = TopUpPacket.readUnsignedShort(data, 2) + 4;
                    while (offset < operatorsEnd) {
                        if (!fieldFits(data, offset, 4)) {
                            break;
                        }
                        int fieldType = TopUpPacket.readUnsignedShort(data, offset);
                        int fieldLength = TopUpPacket.readUnsignedShort(data, offset + 2);
                        offset += 4;
                        if (!fieldFits(data, offset, fieldLength)) {
                            break;
                        }
                        if (fieldType == 776) {
                            operatorListData.title = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(operatorListData.title);
                        } else if (fieldType == 772 && fieldLength >= 2) {
                            // Each operator gets a fresh product list, added to products at the
                            // same index as the operator itself.
                            operatorProducts = new ArrayList();
                            int code = TopUpPacket.readUnsignedShort(data, offset);
                            String name = new String(TopUpHelpers.copyBytes(data, offset + 2, fieldLength - 2));
                            Logger.debug(name);
                            ((ArrayList) operatorListData.operators).add(new TopUpOption(code, name));
                            ((ArrayList) operatorListData.products).add(operatorProducts);
                        } else if (fieldType == 787 && fieldLength >= 2) {
                            int code = TopUpPacket.readUnsignedShort(data, offset);
                            String name = new String(TopUpHelpers.copyBytes(data, offset + 2, fieldLength - 2));
                            Logger.debug(name);
                            operatorProducts.add(new TopUpOption(code, name));
                        }
                        offset += fieldLength;
                    }
                    this.operatorList = operatorListData;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    return;
                case 524:
                    Logger.debug();
                    // Amount details: five text fields, each optional; one that is missing keeps
                    // its empty default, and a repeated one keeps the last value.
                    TopUpAmountData topUpAmountData = new TopUpAmountData();
                    topUpAmountData.amount = "";
                    topUpAmountData.currency = "";
                    topUpAmountData.minimum = "";
                    topUpAmountData.number = "";
                    topUpAmountData.description = "";
                    int amountEnd = TopUpPacket.readUnsignedShort(data, 2) + 4;
                    while (offset < amountEnd) {
                        if (!fieldFits(data, offset, 4)) {
                            break;
                        }
                        int fieldType = TopUpPacket.readUnsignedShort(data, offset);
                        int fieldLength = TopUpPacket.readUnsignedShort(data, offset + 2);
                        offset += 4;
                        if (!fieldFits(data, offset, fieldLength)) {
                            break;
                        }
                        if (fieldType == 800) {
                            topUpAmountData.amount = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(topUpAmountData.amount);
                        } else if (fieldType == 795) {
                            topUpAmountData.currency = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(topUpAmountData.currency);
                        } else if (fieldType == 778) {
                            topUpAmountData.minimum = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(topUpAmountData.minimum);
                        } else if (fieldType == 774) {
                            topUpAmountData.number = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(topUpAmountData.number);
                        } else if (fieldType == 804) {
                            topUpAmountData.description = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(topUpAmountData.description);
                        }
                        offset += fieldLength;
                    }
                    this.topUpAmount = topUpAmountData;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    return;
                case 525:
                    Logger.debug();
                    // Top-up result: reference, status and message fields, with type 798 only
                    // logged; the result is stored and broadcast, then the session is logged out
                    // and closed.
                    TopUpStatusInfo topUpStatusInfo = new TopUpStatusInfo();
                    int statusEnd = TopUpPacket.readUnsignedShort(data, 2) + 4;
                    while (offset < statusEnd) {
                        if (!fieldFits(data, offset, 4)) {
                            break;
                        }
                        int fieldType = TopUpPacket.readUnsignedShort(data, offset);
                        int fieldLength = TopUpPacket.readUnsignedShort(data, offset + 2);
                        offset += 4;
                        if (!fieldFits(data, offset, fieldLength)) {
                            break;
                        }
                        if (fieldType == 784) {
                            topUpStatusInfo.reference = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(topUpStatusInfo.reference);
                        } else if (fieldType == 791) {
                            topUpStatusInfo.status = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(topUpStatusInfo.status);
                        } else if (fieldType == 798) {
                            Logger.debug(new String(TopUpHelpers.copyBytes(data, offset, fieldLength)));
                        } else if (fieldType == 795) {
                            topUpStatusInfo.message = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(topUpStatusInfo.message);
                        }
                        offset += fieldLength;
                    }
                    this.topUpResult = topUpStatusInfo;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    // The logout carries the same hash of session key, userName and authKey as the
                    // challenge answer, and it is sent only while the socket is still usable.
                    if (isConnected()) {
                        TopUpHelpers.sendLogout(this.socket, userName, TopUpHelpers.authHash(this.sessionKey + userName + authKey));
                    }
                    // Runs even when the logout was not sent, so after a result the next request
                    // must connect again.
                    disconnect();
                    return;
                case 526:
                    Logger.debug();
                    // Status list: one TopUpStatusInfo per reference field, collected in statuses.
                    ArrayList statuses = new ArrayList();
                    // Catches status or message fields that come before the first reference field.
                    TopUpStatusInfo statusEntry = new TopUpStatusInfo();
                    int statusListEnd = TopUpPacket.readUnsignedShort(data, 2) + 4;
                    while (offset < statusListEnd) {
                        if (!fieldFits(data, offset, 4)) {
                            break;
                        }
                        int fieldType = TopUpPacket.readUnsignedShort(data, offset);
                        int fieldLength = TopUpPacket.readUnsignedShort(data, offset + 2);
                        offset += 4;
                        if (!fieldFits(data, offset, fieldLength)) {
                            break;
                        }
                        if (fieldType == 784) {
                            statusEntry = new TopUpStatusInfo();
                            statusEntry.reference = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(statusEntry.reference);
                        } else if (fieldType == 791) {
                            statusEntry.status = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(statusEntry.status);
                        } else if (fieldType == 798) {
                            Logger.debug(new String(TopUpHelpers.copyBytes(data, offset, fieldLength)));
                        } else if (fieldType == 795) {
                            statusEntry.message = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                            Logger.debug(statusEntry.message);
                            // An entry is added only when its message field arrives, so an entry
                            // without one is dropped, and a second message before the next
                            // reference adds the same entry again.
                            statuses.add(statusEntry);
                        }
                        offset += fieldLength;
                    }
                    this.statusList = statuses;
                    intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");
                    this.activity.getApplicationContext().sendBroadcast(intent);
                    return;
                default:
                    Logger.warn(Integer.toHexString(packetType));
                    // Unknown type: the session is logged out if possible, then closed, and the
                    // dialog is dismissed.
                    this.connected = false;
                    if (isConnected()) {
                        TopUpHelpers.sendLogout(this.socket, userName, TopUpHelpers.authHash(this.sessionKey + userName + authKey));
                    }
                    disconnect();
                    progressDialog.dismiss();
                    return;
            }
        }
        // Server challenge: answer with a hash of the challenge and the credentials.
        Logger.debug();
        int challengeEnd = TopUpPacket.readUnsignedShort(data, 2) + 4;
        // Stays empty if no 770 field is present, and even then it counts as a set session key.
        String challenge = "";
        while (offset < challengeEnd) {
            if (!fieldFits(data, offset, 4)) {
                break;
            }
            int fieldType = TopUpPacket.readUnsignedShort(data, offset);
            int fieldLength = TopUpPacket.readUnsignedShort(data, offset + 2);
            offset += 4;
            if (!fieldFits(data, offset, fieldLength)) {
                break;
            }
            if (fieldType == 770) {
                challenge = new String(TopUpHelpers.copyBytes(data, offset, fieldLength));
                Logger.debug(challenge);
            }
            offset += fieldLength;
        }
        this.sessionKey = challenge;
        Logger.info(challenge);
        Socket currentSocket = this.socket;
        // The answer hashes the challenge followed by userName and authKey, the same input later
        // used for logout.
        String response = TopUpHelpers.authHash(this.sessionKey + userName + authKey);
        Logger.debug();
        TopUpPacket packet = new TopUpPacket(527);
        packet.start();
        packet.putString(770, response);
        try {
            // The answer goes out on the socket that was current when this packet arrived.
            currentSocket.getOutputStream().write(TopUpPacket.withLength(packet.bytes));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error();
            // Unanswered, the session cannot log in: callers see the client disconnected.
            disconnect();
        }
        // notifyAll comes after the write, or after the failed write's disconnect, so connect's
        // waiter resumes only then.
        synchronized (this) {
            notifyAll();
        }
    }
}

package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.newMessaging.MessageDispatcher;
import com.elvalio.itelmobiledialer.protocol.builder.AckRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.ByeRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.CancelRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.InfoRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.InviteRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.MessageRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.NotifyRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.OptionsRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.PayloadEncryptor;
import com.elvalio.itelmobiledialer.protocol.builder.ReferRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.RegisterRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.SubscribeRequestBuilder;
import com.elvalio.itelmobiledialer.protocol.builder.UpdateRequestBuilder;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.RandomUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;

import app.db.DialerStore;
import app.dns.SipConnectionManager;
import app.media.MediaController;
import app.media.MediaDataSender;
import app.media.ProfileInstallerImpl;
import media.JitterBuffer;
import network.UdpReceiver;

/**
 * The signalling engine: SIP text over UDP to the switch that StunConnector found. run() opens the
 * signalling socket, starts the RegistrationThread (which sends REGISTER) and reads the switch's
 * answers: 401 is answered with the digest, 200 marks the registration and carries the balance,
 * 403 refuses the account.
 */
public class SIPProvider implements Runnable {
    public static volatile boolean registered;
    public static boolean v2;
    /** Negotiated voice codec: 0 PCMU, 8 PCMA, 18 G.729 (9018/9818 the G.711 variants, 120 none). */
    public static int codecType;
    /** Payload bytes the player has taken in during the call. */
    public static long receivedMediaBytes;
    public static volatile int callState;
    public static boolean ready;
    public static boolean rateEnabled;
    public static boolean presencePublished;
    public static volatile boolean dialerRunning;
    public static volatile boolean active;
    public static String balance = "";
    public static String currency = "";
    public static ByteArray localIp = new ByteArray("127.0.0.1");
    public static InetSocketAddress serverAddress;
    public static InetSocketAddress switchAddress;
    public static InetSocketAddress rateServerAddress;
    public static InetSocketAddress tunnelServerAddress;

    public Context context;
    /** Call audio held (the player pauses its track). */
    public boolean mute;
    public MediaController mediaController;
    public MediaDataSender mediaSender;

    // Set up by SipServiceTask.
    public ByteArray contact, route, username, password, localAddress, fromTag, toTag, branch, proxyUser, proxyHost,
            proxyIp, proxyTag, registrarUser, registrarHost, registrarIp, registrarTag, outboundUser, outboundHost,
            outboundIp, outboundTag, mediaUser, mediaHost, mediaIp, mediaTag, clientNonce, callId, responseCode,
            messageBody, authorizationHeader, proxyAuthorizationHeader, realm, authNonce, opaque, authResponse,
            balanceText, sdpBuffer, localKey, remoteKey, keyBuffer, messageFrom, messageTo, messageCallId, messageTag,
            packetBuffer, ratePrefix, deviceId;
    public Object lastResponse;
    public boolean inCall, onHold, authenticated, videoEnabled, messagePending, shuttingDown;
    public int retryCount, cseq, activeCalls, keepAliveCount, pendingRequests, rtpPort, rtcpPort, codec, selectedIndex,
            audioMode, sendMode, receiveMode;
    public long lastKeepAliveTime, startTime;
    public String sessionId, userAgent, instanceTag, displayName, accountId;
    public Object pendingInvite, pendingRegister, pendingSubscribe, pendingNotify, pendingMessage, pendingOptions,
            pendingBye, pendingCancel, pendingRefer, pendingInfo, pendingUpdate, pendingAck, pendingPublish,
            pendingPrack, pendingReinvite;
    public DialerService dialerService;
    public DialerStore store;
    public SipConnectionManager primaryConnectionManager, secondaryConnectionManager;
    public UdpReceiver udpReceiver;
    public SendContext sendContext;
    public StunConnector stunConnector;
    public RegisterRequestBuilder registerBuilder, altRegisterBuilder;
    public InviteRequestBuilder inviteBuilder, altInviteBuilder;
    public OptionsRequestBuilder optionsBuilder, altOptionsBuilder, optionsReplyBuilder, altOptionsReplyBuilder;
    public ProfileInstallerImpl profileInstaller, altProfileInstaller;
    public SubscribeRequestBuilder subscribeBuilder, altSubscribeBuilder;
    public UpdateRequestBuilder updateBuilder, altUpdateBuilder;
    public NotifyRequestBuilder notifyBuilder, altNotifyBuilder;
    public JitterBuffer jitterBuffer, altJitterBuffer;
    public CancelRequestBuilder cancelBuilder, altCancelBuilder;
    public ByeRequestBuilder byeBuilder, altByeBuilder;
    public MessageRequestBuilder messageBuilder, altMessageBuilder;
    public AckRequestBuilder ackBuilder, altAckBuilder;
    public ReferRequestBuilder referBuilder, altReferBuilder;
    public InfoRequestBuilder infoBuilder, altInfoBuilder;
    public PayloadEncryptor payloadEncryptor, altPayloadEncryptor;

    public volatile RegistrationThread registrationThread;
    public Thread sipThread;
    public ByteArray pendingPacket;
    public int callType;
    public MessageDispatcher messageDispatcher;
    public CallController callController = new CallController();
    public volatile boolean pinVerified;
    public volatile boolean registrationConfirmed;
    public volatile int registrationRetries;
    public ByteArray registrationKey = new ByteArray();
    public ByteArray senderNumber = new ByteArray();
    public DialerStore smsStore;
    public int localPort;
    /** The signalling socket (also named signalingSocket by the senders). */
    public DatagramSocket socket;
    public DatagramSocket signalingSocket;
    /** The expiry of the REGISTER the digest answer repeats. */
    public int lastExpiry = 60;
    /** REGISTERs sent since the switch last answered one; after two unanswered, signalling goes through the TCP side channel. */
    public volatile int unansweredRegisters;
    public volatile boolean useSideChannel;

    /** The part of the call screen the provider drives. */
    public static final class CallController {
        public void onCallAnswered() {
        }
    }

    public static String getVersion() {
        return "1";
    }

    public static void init() {
        active = true;
    }

    public static byte[] getHeaderPrefix() {
        return new byte[0];
    }

    public static void appendRandomId(ByteArray out) {
        out.append(RandomUtil.nextInt() % 100000000);
    }

    public static void appendDomain(ByteArray out) {
        out.append(StunConnector.getStunInfo().SWITCH_IP);
    }

    public void setActive(boolean on) {
        active = on;
    }

    /** Back to the unregistered start state before a (re)start. */
    public void reset() {
        registered = false;
        registrationConfirmed = false;
        registrationRetries = 0;
        unansweredRegisters = 0;
        useSideChannel = false;
        authNonce.reset();
        realm.reset();
    }

    public void resetState() {
        reset();
    }

    private SharedPreferences prefs() {
        return dialerService.getSharedPreferences("MobileDialer", 0);
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                if (socket == null || socket.isClosed()) {
                    socket = new DatagramSocket(0, java.net.InetAddress.getByName("0.0.0.0"));
                    socket.setSoTimeout(1000);
                    signalingSocket = socket;
                    localPort = socket.getLocalPort();
                    localIp = new ByteArray(RandomUtil.getLocalIpAddress());
                }
            }
            stunConnector.discover();
            openStream();
            SharedPreferences p = prefs();
            if (username.length == 0) {
                username = new ByteArray(p.getString("username", ""));
                password = new ByteArray(p.getString("password", ""));
            }
            startRegistration();
            byte[] buf = udpReceiver.buffer;
            DatagramSocket s = socket;
            udpReceiver.running = true;
            while (active && !s.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                ByteArray data = new ByteArray(packet.getLength());
                data.append(buf, 0, packet.getLength());
                processPacket(data, (InetSocketAddress) packet.getSocketAddress());
            }
        } catch (Exception e) {
            if (active) {
                e.printStackTrace();
            }
        } finally {
            udpReceiver.running = false;
        }
    }

    /** Registers now (e.g. after a recharge, for the new balance); starts a RegistrationThread unless one is running. */
    public synchronized void startRegistration() {
        RegistrationThread t = registrationThread;
        if (t != null && t.isAlive() && t.running) {
            sendRegister(60);
            t.waiting = false;
            synchronized (t) {
                t.notify();
            }
            return;
        }
        registrationThread = new RegistrationThread(this, "" + RandomUtil.nextInt() % 1000);
        registrationThread.start();
    }

    public void refreshRegistration(int expiry) {
        sendRegister(expiry);
    }

    public void unregister() {
        sendRegister(0);
        registered = false;
        dialerService.setRegistered(false);
    }

    /**
     * Builds REGISTER (with the digest when the switch has challenged) and sends it to the switch. Only the stored
     * account registers; another (typed in Settings) goes only as the check's REGISTER with expiry 0, which stores it.
     */
    public void sendRegister(int expiry) {
        if (serverAddress == null || socket == null
                || expiry != 0 && (username.length == 0 || !username.toString().equals(prefs().getString("username", "")))) {
            return;
        }
        lastExpiry = expiry;
        if (!useSideChannel && ++unansweredRegisters > 2) {
            useSideChannel = true;
        }
        ByteArray packet = registerBuilder.build(this, expiry);
        sendPacket(socket, packet, serverAddress);
    }

    public void sendKeepAlive() {
        sendPacket(socket, new ByteArray("\r\n\r\n"), serverAddress);
        lastKeepAliveTime = System.currentTimeMillis();
    }

    /** Sends the account's presence to the switch (PUBLISH); the switch's 200 sets presencePublished. */
    public void publishPresence(String status, String note) {
        sendPresenceRequest("PUBLISH", username.toString(), "Status: " + status + "\r\nNote: " + note + "\r\n");
    }

    /**
     * An account request to the switch (SipServiceTask 1-3): 100 sign-up, 101 PIN verification (arg: the
     * TEMP_PIN), 102 verification call. An INFO like the rate request, its text body "Request: <code>",
     * "DeviceId: <id>" and, with an argument, "Pin: <arg>".
     */
    public void sendRequest(int code, String arg) {
        String body = "Request: " + code + "\r\nDeviceId: " + deviceId + "\r\n" + (arg != null ? "Pin: " + arg + "\r\n" : "");
        sendTextRequest("INFO", username + "@" + StunConnector.getStunInfo().SWITCH_IP + ":" + StunConnector.getStunInfo().SWITCH_PORT,
                username.toString(), "", body);
    }

    /**
     * The switch's answer to an account request. 100 and 102 bring the PIN (sent by SMS or read out in the
     * call), kept as TEMP_PIN for the verification; 101 brings the new account, which PinChangeTask stores
     * and the engine signs in with, or a refusal (PinChangeTask's "not valid" message).
     */
    void onRequestAnswer(int code, String text) {
        String pin = header(text, "Pin");
        if (!"101".equals(header(text, "Request"))) {
            if (code == 200 && pin != null) {
                prefs().edit().putString("TEMP_PIN", pin).commit();
            }
            return;
        }
        String pass = header(text, "Password");
        boolean ok = code == 200 && pin != null && pass != null;
        dialerService.handler.post(new app.background.PinChangeTask(dialerService, ok, pin, pass));
        if (ok) {
            signIn(pin, pass, true);
        }
    }

    /** Asks the switch for number's presence (SUBSCRIBE); it answers with a NOTIFY now and on each change. */
    public void sendSubscription(String number, int a, int b) {
        sendPresenceRequest("SUBSCRIBE", number, "");
    }

    private void sendPresenceRequest(String method, String to, String body) {
        sendTextRequest(method, to + "@" + StunConnector.getStunInfo().SWITCH_IP, to, "Event: presence\r\nExpires: 3600\r\n", body);
    }

    /** A request with a text body from this account to the switch: method sip:uri, To the user to. */
    private void sendTextRequest(String method, String uri, String to, String headers, String body) {
        String domain = StunConnector.getStunInfo().SWITCH_IP;
        ByteArray tag = new ByteArray(20);
        appendRandomId(tag);
        ByteArray id = new ByteArray(20);
        appendRandomId(id);
        cseq++;
        sendPacket(socket, new ByteArray(method + " sip:" + uri + " SIP/2.0\r\n" + via() + "Max-Forwards: 70\r\nFrom: <sip:"
                + username + "@" + domain + ">;tag=" + tag + "\r\nTo: <sip:" + to + "@" + domain + ">\r\nCall-ID: " + id + "@" + localIp
                + "\r\nCSeq: " + cseq + " " + method + "\r\n" + headers + "Content-Type: text/plain\r\nContent-Length: "
                + body.length() + "\r\n\r\n" + body), serverAddress);
    }

    /**
     * SMS answers, in-app messages and presence from the switch (true when the packet was one):
     * an SMS answer goes to SignalingTask.smsAnswer; MESSAGE and NOTIFY are answered 200, MESSAGE
     * and the answers to ours go to the MessageDispatcher, NOTIFY's presence to the contact's
     * subscriber row; the answer to PUBLISH sets presencePublished.
     */
    boolean processMessaging(ByteArray packet, String text, InetSocketAddress from) {
        if (sendContext != null && SignalingTask.smsAnswer(sendContext, packet)) {
            return true;
        }
        if (text.startsWith("MESSAGE ") || text.startsWith("NOTIFY ")) {
            sendPacket(socket, new ByteArray(answer(text, "200 OK")), from);
        }
        String cseqLine = header(text, "CSeq");
        if (text.startsWith("NOTIFY ")) {
            String contact = header(text, "From");
            String body = text.substring(text.indexOf("\r\n\r\n") + 4);
            String status = String.valueOf(header(body, "Status"));
            store.updatePresence(contact.substring(contact.indexOf("sip:") + 4, contact.indexOf('@')),
                    status.equals("offline") ? 4 : status.equals("away") ? 1 : status.equals("busy") ? 2 : 0, header(body, "Note"));
            return true;
        } else if (text.startsWith("SIP/2.0 ") && cseqLine != null && cseqLine.endsWith("PUBLISH")) {
            presencePublished = text.startsWith("SIP/2.0 200");
            return true;
        }
        return messageDispatcher != null && messageDispatcher.receive(text);
    }

    /** Signs in with the verified new account (save: it registers once PinChangeTask stored it), else (a check without answer) with the stored one. */
    public void signIn(String user, String pass, boolean save) {
        username = new ByteArray(save ? user : prefs().getString("username", ""));
        password = new ByteArray(save ? pass : prefs().getString("password", ""));
        sendRegister(60);
    }

    public void sendPacket(ByteArray packet) {
        sendPacket(socket, packet, serverAddress);
    }

    public void sendPacketTo(DatagramSocket s, ByteArray packet, InetSocketAddress to) {
        sendPacket(s, packet, to);
    }

    public void sendPacket(DatagramSocket s, ByteArray packet, InetSocketAddress to) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() && dialerService != null) {
            // Android refuses network use on the main thread (e.g. the rate INFO): sent from the service's executor.
            ByteArray copy = new ByteArray(packet.getBytes());
            dialerService.executor.execute(() -> sendPacket(s, copy, to));
            return;
        }
        if (s == null || to == null || sendStream(packet, to)) {
            return;
        }
        if (useSideChannel && s == socket && to.equals(serverAddress)) {
            // UDP to the switch goes unanswered on this network: send on port+1, answer on port+2.
            new app.background.SocketConnectThread(this, packet);
            return;
        }
        try {
            s.send(new DatagramPacket(packet.arr, packet.offset, packet.length, to));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void processReceivedPacket(ByteArray packet, InetSocketAddress from) {
        processPacket(packet, from);
    }

    /** One answer of the switch. */
    public void processPacket(ByteArray packet, InetSocketAddress from) {
        String text = packet.toString();
        if (processMessaging(packet, text, from)) {
            return;
        }
        if (text.startsWith("BYE ")) {
            sendPacket(socket, new ByteArray(answer(text, "200 OK")), from);
            finishCall();
            return;
        }
        if (text.startsWith("INVITE ") || text.startsWith("CANCEL ")) {
            onCallRequest(text, from);
            return;
        }
        if (!text.startsWith("SIP/2.0 ")) {
            return;
        }
        int code = Integer.parseInt(text.substring(8, 11));
        String cseqLine = header(text, "CSeq");
        if (cseqLine != null && cseqLine.endsWith("INVITE") && (callHeaders == null || !callHeaders.contains("Call-ID: " + header(text, "Call-ID") + "\r\n"))) {
            // An answer to another call's INVITE (e.g. a late one to an earlier call): not this call's.
            return;
        }
        if (retransmissionThread != null && cseqLine != null && (cseqLine.endsWith("INVITE") || cseqLine.endsWith("BYE"))) {
            // The switch answered our INVITE or BYE: no more resends.
            retransmissionThread.reset(cseqLine.endsWith("BYE") ? RetransmissionState.DISCONNECT : RetransmissionState.INVITE);
        }
        if (cseqLine != null && cseqLine.endsWith("INVITE")) {
            onInviteAnswer(code, text);
            return;
        }
        if (cseqLine != null && cseqLine.endsWith("INFO") && header(text, "Sync") != null && providerSync != null) {
            if (code == 200) {
                providerSync.removeEntry(Integer.parseInt(header(text, "Sync")));
                if (providerSync.entries.isEmpty()) {
                    saveLastContacts();
                }
            }
            return;
        }
        if (cseqLine != null && cseqLine.endsWith("INFO") && header(text, "Request") != null) {
            onRequestAnswer(code, text);
            return;
        }
        if (cseqLine != null && cseqLine.endsWith("INFO")) {
            onRateAnswer(code, text);
            return;
        }
        if (cseqLine == null || !cseqLine.endsWith("REGISTER")) {
            return;
        }
        unansweredRegisters = 0;
        if (code == 401 || code == 407) {
            String challenge = header(text, code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
            String nonce = param(challenge, "nonce");
            if (nonce == null || nonce.equals(authNonce.toString())) {
                refuse();
                return;
            }
            realm = new ByteArray(param(challenge, "realm"));
            authNonce = new ByteArray(nonce);
            sendRegister(lastExpiry);
        } else if (code == 200) {
            registrationRetries = 0;
            if (lastExpiry == 0) {
                registered = false;
                registrationConfirmed = true;
                if (!pinVerified) {
                    // The switch took this PIN and password (CHECK_PIN_VALIDITY): store them.
                    pinVerified = true;
                    dialerService.handler.post(new app.background.PinChangeTask(dialerService, true, username.toString(), password.toString()));
                }
                dialerService.setRegistered(false);
                return;
            }
            registered = true;
            registrationConfirmed = true;
            String bal = header(text, "Balance");
            if (bal != null) {
                String[] parts = bal.split(" ");
                balance = parts[0];
                currency = parts.length > 1 ? parts[1] : "";
                balanceText = new ByteArray(bal);
            }
            dialerService.onRegistered();
            if (providerSync == null) {
                startProviderSync();
            }
        } else if (code >= 400) {
            String country = header(text, "Country-Not-Allowed");
            if (country != null && registrationRetries == 0) {
                // The switch refuses the account for its country: its text goes to DialogActivity.
                dialerService.handler.post(new common.DispatchRunnable(7, dialerService, country));
            }
            refuse();
        }
    }

    /** The answer to RateInfoTask's INFO: its "Rate=" line is shown to the user (RateInfoTask kind 0). */
    void onRateAnswer(int code, String text) {
        int i = text.indexOf("\r\n" + ratePrefix);
        if (code == 200 && i >= 0) {
            String rate = text.substring(i + 2 + ratePrefix.length).split("\r\n")[0];
            dialerService.handler.post(new app.background.RateInfoTask(dialerService, rate, 0));
        }
    }

    private void refuse() {
        boolean check = lastExpiry == 0 && !pinVerified;
        if (check) {
            pinVerified = true;
            dialerService.handler.post(new app.background.PinChangeTask(dialerService, false, username.toString(), password.toString()));
            // The refused PIN is dropped: the engine goes on with the stored account.
            username = new ByteArray(prefs().getString("username", ""));
            password = new ByteArray(prefs().getString("password", ""));
        }
        registered = false;
        registrationRetries++;
        authNonce.reset();
        if (!check) {
            // Only a refused stored account asks to enter it again; the check's refusal has PinChangeTask's toast.
            dialerService.onRegistrationRefused();
        }
    }

    static String header(String text, String name) {
        for (String line : text.split("\r\n")) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    static String param(String header, String name) {
        if (header == null) {
            return null;
        }
        int i = header.indexOf(name + "=\"");
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 2;
        return header.substring(start, header.indexOf('"', start));
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The call is answered (either way): the audio to the far end's SDP address starts and the screen shows connected. */
    public void onCallEstablished() {
        callState = com.elvalio.itelmobiledialer.util.CallState._200_OK;
        startTime = System.currentTimeMillis();
        InetSocketAddress remote = mediaAddress;
        mediaAddress = null;
        if (remote == null || rtpSocket == null) {
            return;
        }
        mediaController = new MediaController(this);
        mediaController.startMedia(rtpSocket, remote);
        final DatagramSocket rtp = rtpSocket;
        final MediaController media = mediaController;
        new Thread(() -> {
            byte[] b = new byte[2000];
            while (!rtp.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    rtp.receive(p);
                    media.handler.receive(p);
                } catch (Exception e) {
                    return;
                }
            }
        }, "RtpReceiver").start();
        dialerService.callUpdate("display_status", dialerService.getString(com.mxtone.m87282.R.string.connected));
    }

    /** The dialled number and the call's own UDP socket for RTP. */
    public String callNumber;
    public DatagramSocket rtpSocket;
    private String callHeaders;
    /** The far end's audio address from its SDP, until the call is answered. */
    private InetSocketAddress mediaAddress;
    /** The switch's INVITE of an offered call, its To carrying this side's tag. */
    private String incomingInvite;

    /** Sends an INVITE for number with the call's audio offer (G.711 u-law) and shows the call screen's progress. */
    public void startCall(String number) throws Exception {
        callNumber = number;
        startTime = 0;
        rtpSocket = new DatagramSocket(0, java.net.InetAddress.getByName("0.0.0.0"));
        rtpPort = rtpSocket.getLocalPort();
        callState = com.elvalio.itelmobiledialer.util.CallState.INITIATING;
        inCall = true;
        String uri = "sip:" + number + "@" + StunConnector.getStunInfo().SWITCH_IP + ":" + StunConnector.getStunInfo().SWITCH_PORT;
        ByteArray tag = new ByteArray(20);
        appendRandomId(tag);
        ByteArray id = new ByteArray(20);
        appendRandomId(id);
        callHeaders = "From: <sip:" + username + "@" + StunConnector.getStunInfo().SWITCH_IP + ">;tag=" + tag + "\r\n"
                + "To: <" + uri + ">\r\nCall-ID: " + id + "@" + localIp + "\r\n";
        String sdp = sdp();
        cseq++;
        retransmit(new ByteArray("INVITE " + uri + " SIP/2.0\r\n" + via() + "Max-Forwards: 70\r\n" + callHeaders
                + "CSeq: " + cseq + " INVITE\r\nContact: <sip:" + username + "@" + localIp + ":" + localPort
                + ">\r\nContent-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp),
                RetransmissionState.INVITE);
    }

    /** Resends the in-call request until the switch answers it (RetransmissionThread, started on first use). */
    public RetransmissionThread retransmissionThread;

    void retransmit(ByteArray packet, RetransmissionState state) {
        if (retransmissionThread == null) {
            retransmissionThread = new RetransmissionThread();
            retransmissionThread.provider = this;
            retransmissionThread.pending = new ByteArray();
            retransmissionThread.sending = new ByteArray();
            retransmissionThread.setDaemon(true);
        }
        retransmissionThread.submit(packet, state);
    }

    /**
     * This side's audio on the call's RTP socket: the offer lists what the media path has (0 u-law, 8 A-law,
     * 18 G.729, 101 telephone-event); the answer to an offered call, the codec taken from its offer.
     */
    private String sdp() {
        String codecs = incomingInvite == null ? "0 8 18" : String.valueOf(codecType);
        StringBuilder map = new StringBuilder();
        for (String pt : codecs.split(" ")) {
            map.append("a=rtpmap:").append(pt).append(pt.equals("0") ? " PCMU/8000\r\n" : pt.equals("8") ? " PCMA/8000\r\n" : " G729/8000\r\n");
        }
        return "v=0\r\no=- " + sessionId + " 1 IN IP4 " + localIp + "\r\ns=call\r\nc=IN IP4 " + localIp
                + "\r\nt=0 0\r\nm=audio " + rtpPort + " RTP/AVP " + codecs + " 101\r\n" + map
                + "a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\n";
    }

    /** The first voice codec of an SDP body's m=audio line that the media path has (0, 8, 18); 0 when none. */
    static int sdpCodec(String text) {
        String[] f = text.substring(text.indexOf("m=audio ") + 8).split("\r\n")[0].trim().split(" ");
        for (int i = 2; i < f.length; i++) {
            if (f[i].equals("0") || f[i].equals("8") || f[i].equals("18")) {
                return Integer.parseInt(f[i]);
            }
        }
        return 0;
    }

    /** The audio address of an SDP body (c= and m=audio lines). */
    private static InetSocketAddress sdpAddress(String text) {
        String ip = text.substring(text.indexOf("c=IN IP4 ") + 9).split("\r\n")[0].trim();
        int port = Integer.parseInt(text.substring(text.indexOf("m=audio ") + 8).split(" ")[0]);
        return new InetSocketAddress(ip, port);
    }

    /**
     * The switch offers a call (INVITE): 180 Ringing, the call screen rings, and pendingPacket holds the 200 OK
     * with this side's SDP that accepting sends (SipProviderThread 0). A CANCEL withdraws the offer (487).
     */
    void onCallRequest(String text, InetSocketAddress from) {
        boolean ringing = inCall && incomingInvite != null && callState != com.elvalio.itelmobiledialer.util.CallState._200_OK;
        if (text.startsWith("CANCEL ")) {
            sendPacket(socket, new ByteArray(answer(text, "200 OK")), from);
            if (ringing && header(text, "Call-ID").equals(header(incomingInvite, "Call-ID"))) {
                sendPacket(socket, new ByteArray(answer(incomingInvite, "487 Request Terminated")), from);
                finishCall();
            }
            return;
        }
        if (inCall) {
            sendPacket(socket, new ByteArray(answer(text, "486 Busy Here")), from);
            return;
        }
        try {
            rtpSocket = new DatagramSocket(0, java.net.InetAddress.getByName("0.0.0.0"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        rtpPort = rtpSocket.getLocalPort();
        String caller = header(text, "From");
        callNumber = caller.substring(caller.indexOf("sip:") + 4, caller.indexOf('@'));
        startTime = 0;
        ByteArray tag = new ByteArray(20);
        appendRandomId(tag);
        String to = header(text, "To") + ";tag=" + tag;
        incomingInvite = text.replace("To: " + header(text, "To"), "To: " + to);
        callHeaders = "From: " + to + "\r\nTo: " + caller + "\r\nCall-ID: " + header(text, "Call-ID") + "\r\n";
        mediaAddress = sdpAddress(text);
        codecType = sdpCodec(text);
        callType = 0;
        callState = com.elvalio.itelmobiledialer.util.CallState.INITIATING;
        inCall = true;
        String sdp = sdp();
        pendingPacket = new ByteArray(answer(incomingInvite, "200 OK").replace("Content-Length: 0\r\n\r\n",
                "Contact: <sip:" + username + "@" + localIp + ":" + localPort + ">\r\nContent-Type: application/sdp\r\nContent-Length: "
                        + sdp.length() + "\r\n\r\n" + sdp));
        sendPacket(socket, new ByteArray(answer(incomingInvite, "180 Ringing")), from);
        final String number = callNumber;
        dialerService.handler.post(() -> dialerService.showCallScreen(number, true));
    }

    private String via() {
        ByteArray b = new ByteArray(40);
        appendRandomId(b);
        return "Via: SIP/2.0/UDP " + localIp + ":" + localPort + ";rport;branch=z9hG4bKPj" + b + "\r\n";
    }

    /** The switch's answer to the INVITE: 200 connects the audio, a failure ends the call. */
    void onInviteAnswer(int code, String text) {
        if (code == 200 && inCall && callState != com.elvalio.itelmobiledialer.util.CallState._200_OK) {
            String to = header(text, "To");
            callHeaders = callHeaders.substring(0, callHeaders.indexOf("To:")) + "To: " + to + "\r\n"
                    + callHeaders.substring(callHeaders.indexOf("Call-ID:"));
            sendPacket(socket, new ByteArray("ACK " + "sip:" + callNumber + "@" + StunConnector.getStunInfo().SWITCH_IP
                    + " SIP/2.0\r\n" + via() + callHeaders + "CSeq: " + header(text, "CSeq").replace("INVITE", "ACK") + "\r\nContent-Length: 0\r\n\r\n"), serverAddress);
            mediaAddress = sdpAddress(text);
            codecType = sdpCodec(text);
            onCallEstablished();
        } else if (code >= 300) {
            finishCall();
        }
    }

    /** Hangs up: an offered call not yet taken is declined (603), else BYE to the switch; then the call screen ends. */
    public void endCall() {
        if (inCall && incomingInvite != null && callState != com.elvalio.itelmobiledialer.util.CallState._200_OK) {
            sendPacket(socket, new ByteArray(answer(incomingInvite, "603 Decline")), serverAddress);
        } else if (inCall && callHeaders != null) {
            cseq++;
            retransmit(new ByteArray("BYE sip:" + callNumber + "@" + StunConnector.getStunInfo().SWITCH_IP + " SIP/2.0\r\n"
                    + via() + callHeaders + "CSeq: " + cseq + " BYE\r\nContent-Length: 0\r\n\r\n"), RetransmissionState.DISCONNECT);
        }
        finishCall();
    }

    void finishCall() {
        if (!inCall) {
            return;
        }
        inCall = false;
        callState = com.elvalio.itelmobiledialer.util.CallState.READY;
        // The call log entry (type 0 outgoing, 1 incoming, 2 missed; duration in ms from the answer).
        app.db.CallRecord log = new app.db.CallRecord();
        log.type = (short) (incomingInvite == null ? 0 : startTime > 0 ? 1 : 2);
        log.number = callNumber;
        log.timestamp = System.currentTimeMillis();
        log.duration = startTime > 0 ? log.timestamp - startTime : 0;
        store.insertCallLog(log);
        incomingInvite = null;
        pendingPacket = null;
        mediaAddress = null;
        if (mediaController != null) {
            mediaController.stopMedia();
        }
        if (rtpSocket != null) {
            rtpSocket.close();
        }
        dialerService.callUpdate("display_status", dialerService.getString(com.mxtone.m87282.R.string.call_end));
        dialerService.callUpdate("call_finish", "");
    }

    static String answer(String request, String status) {
        StringBuilder b = new StringBuilder("SIP/2.0 ").append(status).append("\r\n");
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq"}) {
            b.append(name).append(": ").append(header(request, name)).append("\r\n");
        }
        return b.append("Content-Length: 0\r\n\r\n").toString();
    }

    public void updateState(boolean on) {
    }

    /** Stops the engine: registration thread, then unregister (waiting up to 3 s for the switch), then the socket. */
    public void stop() {
        RegistrationThread t = registrationThread;
        if (t != null) {
            t.shutdown();
        }
        if (registered) {
            sendRegister(0);
            for (int i = 0; i < 30 && registered; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        registered = false;
        active = false;
        if (providerSync != null) {
            providerSync.running = false;
        }
        closeStream();
        if (socket != null) {
            socket.close();
        }
    }

    // The stream transports, picked by StunInfo's signalling extension: "110" SIP over TCP
    // (SipStreamTransport mode 2 to SWITCH_PORT + 1), "116" SIP over TLS (an SslClient to the
    // first address of the signalling protocol, read by a ConnectionReaderThread). Both frame each
    // message as header, two-byte length, payload.
    public static boolean debug;
    public app.transport.SignallingChannel streamChannel;
    public app.socket.SslClient sslClient;
    public app.transport.ConnectionReaderThread sslReader;

    public static byte[] buildHeader() {
        return getHeaderPrefix();
    }

    /** A header-framed message (header length > 0) carries the app's payload encoding, which is not in the tree: left as it is. */
    public void decodeMessage(ByteArray message) {
    }

    /** One message read from a stream transport. */
    public void processMessage(ByteArray message) {
        processPacket(message, serverAddress);
    }

    void openStream() throws Exception {
        String ext = StunConnector.getStunInfo().getCurrentSignalingExtension();
        if (ext.equals("110") && streamChannel == null) {
            streamChannel = new app.sip.transport.SipStreamTransport(this, 2);
            // reset() unblocks its ConnectionProvider, which then keeps a connected socket queued.
            streamChannel.reset();
        } else if (ext.equals("116") && sslClient == null) {
            StunInfo info = StunConnector.getStunInfo();
            app.socket.SslClient client = new app.socket.SslClient();
            client.connect(com.elvalio.itelmobiledialer.protocol.ProtocolInfo.getSocketAddress(info.getCurrentSignalingProtocol().getAddressList().get(0)),
                    10000, info.duSignallingDomain.isEmpty() ? null : info.duSignallingDomain.get(0));
            sslReader = new app.transport.ConnectionReaderThread(this, "SIPRecvThreadTLS");
            sslReader.start();
            sslReader.setConnection(client, 0);
            sslClient = client;
        }
    }

    /** Sends packet to the switch over the open stream transport, if any; false when there is none. */
    boolean sendStream(ByteArray packet, InetSocketAddress to) {
        if (streamChannel == null && sslClient == null || serverAddress == null || !to.getAddress().equals(serverAddress.getAddress())) {
            return false;
        }
        try {
            if (streamChannel != null) {
                streamChannel.send(new ByteArray(packet.getBytes()));
            } else {
                int h = StunConnector.getStunInfo().getHeaderLength();
                byte[] head = buildHeader();
                byte[] frame = new byte[h + 2 + packet.length];
                for (int i = 0; i < h; i++) {
                    frame[i] = i < head.length ? head[i] : (byte) RandomUtil.nextInt();
                }
                frame[h] = (byte) (packet.length >> 8);
                frame[h + 1] = (byte) packet.length;
                System.arraycopy(packet.arr, packet.offset, frame, h + 2, packet.length);
                sslClient.write(frame, 0, frame.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Closes the stream transport; the next start opens a new one. */
    void closeStream() {
        if (streamChannel != null) {
            streamChannel.stop();
            streamChannel = null;
        }
        if (sslReader != null) {
            sslReader.running = false;
            sslReader.interrupt();
            sslReader = null;
        }
        if (sslClient != null) {
            try {
                sslClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sslClient = null;
        }
    }

    /** The call's media receivers only play out what they hold (UdpReceiverThread). */
    public volatile boolean receivingPaused;

    /** ReceiverThread/TunnelReceiverThread (no sender in the tree): media records padded (4-byte prefix), alternate decryption. */
    public int paddingMode, mediaPaddingMode;
    public static boolean alternateDecryption;

    /** PingThread's record scrambling is not in the tree: the message stays as it is. */
    public static void encodeMessage(ByteArray message) {
    }

    /** The contact sync (ProviderSyncThread): names sent to the switch; nothing sets syncWithoutDelay. */
    public final java.util.Set<String> providerStore = new java.util.HashSet<>();
    public static boolean syncWithoutDelay;
    public ProviderSyncThread providerSync;

    /** Sends the phone's contacts to the switch, after registration and after each contact load. */
    public synchronized void startProviderSync() {
        if (providerSync != null) {
            providerSync.running = false;
        }
        providerSync = new ProviderSyncThread();
        providerSync.provider = this;
        providerSync.entries = new java.util.TreeMap();
        providerSync.start();
    }

    /**
     * One chunk to the switch, an INFO like the rate request with "Sync: <sequence>", "Type: <type>" and
     * "Contacts: <chunk>"; the switch's 200 names the sequence, which drops the chunk. Type 1 is a name
     * gone from the phone: the subscriber rows of that name whose number the phone no longer has go, and
     * the others (a renamed contact) take the phone's name.
     */
    public void sendProviderList(String chunk, int type, int sequence) {
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("<([^>]*)>;").matcher(chunk);
        while (type == 0 && name.find()) {
            providerStore.add(name.group(1));
        }
        try (android.database.Cursor c = type == 1 ? store.getSubscribers() : null) {
            while (c != null && c.moveToNext()) {
                String number = c.getString(c.getColumnIndex("number"));
                if (chunk.equals(c.getString(c.getColumnIndex("name"))) && com.elvalio.itelmobiledialer.util.AppUtil.getContactName(context, number) == null) {
                    store.deleteSubscriber(number);
                }
            }
        }
        if (type == 1) {
            store.refreshSubscriberNames();
        }
        sendTextRequest("INFO", username + "@" + StunConnector.getStunInfo().SWITCH_IP + ":" + StunConnector.getStunInfo().SWITCH_PORT,
                username.toString(), "", "Sync: " + sequence + "\r\nType: " + type + "\r\nContacts: " + chunk + "\r\n");
    }

    /** All chunks acknowledged: the synced names are kept in LAST_CONTACT.txt (read by the next contact load). */
    void saveLastContacts() {
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(context.openFileOutput("LAST_CONTACT.txt", 0))) {
            out.writeObject(new java.util.ArrayList(DialerService.lastContacts));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The sync thread's pass with nothing queued ends the sync; a thread that startProviderSync has replaced leaves it alone. */
    public synchronized void onProvidersSynced() {
        if (Thread.currentThread() != providerSync) {
            return;
        }
        saveLastContacts();
        providerSync.running = false;
    }

    /** Sends packet to the switch (RetransmissionThread's resends). */
    public void sendPacket(DatagramSocket s, ByteArray packet) {
        sendPacket(s, packet, serverAddress);
    }

    /** The switch never answered an in-call request: the call is over. */
    public void onRetransmissionFailed() {
        finishCall();
    }
}

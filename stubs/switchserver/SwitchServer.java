// Stands in for the operator's VoIP switch (SIP over UDP), reached by the app's SIPProvider
// through the settings "switch_ip" / "switch_port" of the "MobileDialer" preferences, or through the
// DNS-over-HTTPS lookups that DohServer answers with this switch's address.
// Listens on 127.0.0.1 only.
//
// Run: java stubs/switchserver/SwitchServer.java [port] [accounts file]
// (defaults: 5060, stubs/switchserver/accounts.txt; lines "username password balance currency", and
// after them, for an account refused for its country, the text its REGISTER gets in a
// "Country-Not-Allowed" header of the 403).
// REGISTER without credentials -> 401 with a fresh nonce (realm "switch"); with an MD5 digest
// (username:realm:password, REGISTER:uri, ha1:nonce:ha2) that matches the account -> 200 OK with
// Expires and a "Balance: <amount> <currency>" header; a wrong digest or unknown user -> 403.
// A registration is kept until it expires or the app sends Expires: 0. credit() adds a recharge
// to an account's balance.
// INVITE from a registered user -> 180 Ringing, then 200 OK whose SDP points at the stand-in's own
// RTP socket, which sends every RTP packet back to where it came from (an echo line); the ACK that
// names the INVITE's CSeq number takes the call (calls), BYE -> 200 OK and the call is over; INVITE
// from an unregistered user -> 403. The answer takes the first codec of the offer that is in the
// switch's list (codecs; default 0 u-law; typed "codecs 8" for A-law), none of them -> 488. dropOnce ("drop BYE" typed) names a method whose next request goes unanswered.
// A rate INFO ("DialedNumber: <number>") from a registered user -> 200 OK with "Rate=<price>
// <currency>/min" for the longest prefix in rates.txt (beside the accounts file), else 404.
// offerCall(user, caller) offers a call to a registered user: INVITE (SDP: the echo socket) to the
// address its REGISTER came from; the app's 180 is noted, its 200 or refusal (486/603/487) is
// ACKed; hangUp(callId) withdraws the offer (CANCEL) or ends the answered call (BYE). Run by hand,
// it reads these from standard input: "call <user> <caller number>", "hangup <Call-ID>".
// Messages and presence (messages()): the switch keeps each account's REGISTER source address; an
// SMS packet is answered with the delivery answer and its text handed on as a SIP MESSAGE; SIP
// MESSAGE is handed on between accounts (stored until the recipient registers); PUBLISH keeps the
// account's presence, SUBSCRIBE makes the switch NOTIFY it now and on every later PUBLISH. A group
// MESSAGE (X-Group-Id) is handed on to the group's members, which the group changes set (see group()).
// Account requests (an INFO with "Request: 100|101|102" in its body): sign-up, PIN verification and
// verification call, answered from the account table (see request()).
// The TCP side channel (the app's fallback when UDP goes unanswered): requests on TCP port+1, answers
// on TCP port+2, both framed with a 2-byte length (see serveSideChannel()).
// The same SIP also over streams (the app's stream transports), each message framed as
// headerLength header bytes, a two-byte big-endian length, then the message: over TCP on port + 1
// (listenTcp; the side channel's port+1 is this listener, answering on port+2 when the app opened
// it), over TLS on a free port with a keystore (listenTls; main: [keystore] [password]).
// Contact sync (an INFO with "Sync: <sequence>", see sync()); the directory lookup over TCP and UDP
// (listenDirectory; main prints its port): the operator codes of operators.txt beside the accounts file.
package switchserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SwitchServer extends Thread {
    static final String REALM = "switch";
    final DatagramSocket socket;
    final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** Account -> the text its REGISTER is refused with for its country (a fifth field in the accounts file). */
    final Map<String, String> countryRefusals = new ConcurrentHashMap<>();
    /** Registered user -> expiry time (ms). */
    public final Map<String, Long> registrations = new ConcurrentHashMap<>();
    /** Nonces handed out and not yet used. */
    final Map<String, Boolean> nonces = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    /** REGISTER requests received (refreshes included). */
    public volatile int registerCount;

    public SwitchServer(int port, String accountsFile) throws Exception {
        super("SwitchServer");
        for (String line : Files.readAllLines(Paths.get(accountsFile))) {
            String[] f = line.trim().split("\\s+", 5);
            if (f.length >= 4 && !f[0].startsWith("#")) {
                accounts.put(f[0], new String[] {f[1], f[2], f[3]});
                if (f.length == 5) {
                    countryRefusals.put(f[0], f[4]);
                }
            }
        }
        java.nio.file.Path rateFile = Paths.get(accountsFile).resolveSibling("rates.txt");
        if (Files.exists(rateFile)) {
            for (String line : Files.readAllLines(rateFile)) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 2 && !f[0].startsWith("#")) {
                    rates.put(f[0], f[1]);
                }
            }
        }
        java.nio.file.Path operatorFile = Paths.get(accountsFile).resolveSibling("operators.txt");
        if (Files.exists(operatorFile)) {
            for (String line : Files.readAllLines(operatorFile)) {
                String[] f = line.trim().split("\\s+", 2);
                if (f.length == 2 && !f[0].startsWith("#")) {
                    operators.merge(f[0], f[1], (a, b) -> a + ";" + b);
                }
            }
        }
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setDaemon(true);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Adds amount to the account's balance (a recharge), shown at the next registration. */
    public synchronized void credit(String user, double amount) {
        String[] account = accounts.get(user);
        if (account != null) {
            account[1] = String.format(java.util.Locale.US, "%.2f", Double.parseDouble(account[1]) + amount);
        }
    }

    public boolean isRegistered(String user) {
        Long until = registrations.get(user);
        return until != null && until > System.currentTimeMillis();
    }

    public void close() {
        socket.close();
        closeStreams();
        if (directory != null) {
            directory.close();
        }
        if (rtp != null) {
            rtp.close();
        }
    }

    @Override
    public void run() {
        byte[] buf = new byte[4000];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (!dropOnce.isEmpty() && req.startsWith(dropOnce + " ")) {
                    dropOnce = "";
                    continue;
                }
                String answer = req.startsWith("REGISTER ") ? answer(req) : call(req, p.getSocketAddress());
                if (answer != null) {
                    byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
                messages(java.util.Arrays.copyOf(p.getData(), p.getLength()), p.getSocketAddress());
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The payload types the switch takes, by preference of the offer; the method whose next request it drops. */
    public volatile java.util.List<Integer> codecs = java.util.List.of(0);
    public volatile String dropOnce = "";

    /** Calls in progress (Call-ID), and the echo socket for their audio. */
    public final Map<String, String> calls = new ConcurrentHashMap<>();
    /** Answered INVITEs (Call-ID -> their CSeq) waiting for the ACK that names that CSeq number. */
    final Map<String, String> answered = new ConcurrentHashMap<>();
    DatagramSocket rtp;

    String call(String req, java.net.SocketAddress from) throws Exception {
        if (req.startsWith("SIP/2.0 ")) {
            offerAnswer(req);
            return null;
        }
        if (req.startsWith("INFO ") && header(req, "Request") != null) {
            return request(req);
        }
        if (req.startsWith("INFO ") && header(req, "Sync") != null) {
            return sync(req);
        }
        String head = head(req);
        String callId = header(req, "Call-ID");
        if (req.startsWith("ACK ") && answered.remove(callId, header(req, "CSeq").replace("ACK", "INVITE"))) {
            calls.put(callId, header(req, "To").split(";tag=")[0]);
        }
        if (req.startsWith("BYE ")) {
            calls.remove(callId);
            return "SIP/2.0 200 OK\r\n" + head + "Content-Length: 0\r\n\r\n";
        }
        if (!req.startsWith("INVITE ") && !req.startsWith("INFO ")) {
            return null;
        }
        String user = user(header(req, "From"));
        if (!isRegistered(user)) {
            return "SIP/2.0 403 Forbidden\r\n" + head + "Content-Length: 0\r\n\r\n";
        }
        if (req.startsWith("INFO ")) {
            return rate(req, head, accounts.get(user)[2]);
        }
        String[] m = req.substring(req.indexOf("m=audio ") + 8).split("\r\n")[0].trim().split(" ");
        int codec = -1;
        for (int i = m.length - 1; i >= 2; i--) {
            codec = codecs.contains(Integer.valueOf(m[i])) ? Integer.parseInt(m[i]) : codec;
        }
        if (codec < 0) {
            return "SIP/2.0 488 Not Acceptable Here\r\n" + head + "Content-Length: 0\r\n\r\n";
        }
        String sdp = sdp(String.valueOf(codec));
        answered.put(callId, header(req, "CSeq"));
        head = head.replace("To: " + header(req, "To"), "To: " + header(req, "To") + ";tag=" + Long.toHexString(random.nextLong()));
        byte[] ringing = ("SIP/2.0 180 Ringing\r\n" + head + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        if (peers.containsKey(from)) {
            writeFrame(peers.get(from), ringing);
        } else {
            socket.send(new DatagramPacket(ringing, ringing.length, from));
        }
        return "SIP/2.0 200 OK\r\n" + head + "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp;
    }

    /** The stand-in's audio offer/answer: the payload types given on the echo socket (opened on first use). */
    synchronized String sdp(String types) throws Exception {
        if (rtp == null) {
            rtp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            Thread echo = new Thread(() -> {
                byte[] b = new byte[2000];
                while (!rtp.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(b, b.length);
                        rtp.receive(p);
                        rtp.send(new DatagramPacket(b, p.getLength(), p.getSocketAddress()));
                    } catch (Exception e) {
                        return;
                    }
                }
            }, "SwitchRtpEcho");
            echo.setDaemon(true);
            echo.start();
        }
        return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=call\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio "
                + rtp.getLocalPort() + " RTP/AVP " + types + "\r\n";
    }

    /** A call the switch offers to a registered user; status: 0 offered, then the user's last answer (180, 200, 486, 603, 487). */
    public static final class Offer {
        final java.net.SocketAddress contact;
        final String user, from, callId;
        String to;
        public volatile int status;

        Offer(java.net.SocketAddress contact, String user, String from, String to, String callId) {
            this.contact = contact;
            this.user = user;
            this.from = from;
            this.to = to;
            this.callId = callId;
        }
    }

    /** Offers, by Call-ID. */
    public final Map<String, Offer> offers = new ConcurrentHashMap<>();

    /** Offers a call from callerNumber to the registered user; returns its Call-ID (null: the user is not registered). */
    public String offerCall(String user, String callerNumber) throws Exception {
        java.net.SocketAddress contact = addresses.get(user);
        if (contact == null || !isRegistered(user)) {
            return null;
        }
        String callId = Long.toHexString(random.nextLong()) + "@switch";
        Offer offer = new Offer(contact, user, "<sip:" + callerNumber + "@" + REALM + ">;tag=" + Long.toHexString(random.nextLong()),
                "<sip:" + user + "@" + REALM + ">", callId);
        offers.put(callId, offer);
        String sdp = sdp(codecs.toString().replaceAll("[\\[\\],]", ""));
        send(offer, "INVITE", 1, "Contact: <sip:" + callerNumber + "@127.0.0.1:" + port() + ">\r\nContent-Type: application/sdp\r\n", sdp);
        return callId;
    }

    /** The switch's side hangs up: CANCEL while the offer rings, BYE once answered. */
    public void hangUp(String callId) throws Exception {
        Offer offer = offers.get(callId);
        if (offer.status == 200) {
            calls.remove(callId);
            send(offer, "BYE", 2, "", "");
        } else {
            send(offer, "CANCEL", 1, "", "");
        }
    }

    /** The user's answer to an offered call: 180 noted, 200 and refusals ACKed. */
    void offerAnswer(String resp) throws Exception {
        Offer offer = offers.get(header(resp, "Call-ID"));
        if (offer == null || !header(resp, "CSeq").endsWith("INVITE")) {
            return;
        }
        int code = Integer.parseInt(resp.substring(8, 11));
        offer.to = header(resp, "To");
        offer.status = code;
        if (code == 200) {
            calls.put(offer.callId, offer.to);
        }
        if (code >= 200) {
            send(offer, "ACK", 1, "", "");
        }
    }

    private void send(Offer offer, String method, int cseq, String headers, String body) throws Exception {
        String text = method + " sip:" + offer.user + "@" + REALM + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + port()
                + ";branch=z9hG4bK" + offer.callId.hashCode() + cseq + "\r\nMax-Forwards: 70\r\nFrom: " + offer.from + "\r\nTo: "
                + offer.to + "\r\nCall-ID: " + offer.callId + "\r\nCSeq: " + cseq + " " + method + "\r\n" + headers
                + "Content-Length: " + body.length() + "\r\n\r\n" + body;
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(out, out.length, offer.contact));
    }

    /** The side channel's answer connections (port+2), opened by the app before each request; null: not served. */
    volatile java.util.concurrent.BlockingQueue<java.net.Socket> waiting;

    /**
     * Serves the TCP side channel for the switch port: each request comes framed (2-byte big-endian
     * length, then the SIP text; no header bytes, no scrambling) on a connection to port+1 (the stream
     * listener), and its answer goes, framed the same way, on the connection the app opened to port+2
     * just before.
     */
    public void serveSideChannel(int port) throws Exception {
        java.net.ServerSocket answers = new java.net.ServerSocket(port + 2, 50, InetAddress.getLoopbackAddress());
        streams.add(answers);
        waiting = new java.util.concurrent.LinkedBlockingQueue<>();
        serve(new java.net.ServerSocket(port + 1, 50, InetAddress.getLoopbackAddress()));
        Thread accept = new Thread(() -> {
            while (!answers.isClosed()) {
                try {
                    waiting.add(answers.accept());
                } catch (Exception e) {
                    return;
                }
            }
        }, "SwitchSideChannelAnswers");
        accept.setDaemon(true);
        accept.start();
    }

    /** Sign-ups waiting for their PIN verification: device id -> {pin, password}. */
    public final Map<String, String[]> signups = new ConcurrentHashMap<>();

    /**
     * An account request (an INFO whose body holds "Request: <code>" and "DeviceId: <id>"). 100 sign-up:
     * a new account number (the PIN) and password for the device, kept until verified, the PIN in the
     * answer (the switch would send it by SMS); 102 verification call: the same PIN (read out in the call);
     * 101 PIN verification ("Pin: <pin>"): the right PIN opens the account (balance 0.00 USD) and the
     * answer carries "Pin" and "Password"; anything else -> 404.
     */
    synchronized String request(String req) {
        String head = head(req);
        String code = header(req, "Request");
        String device = header(req, "DeviceId");
        String[] signup = signups.get(device);
        if (code.equals("100") && signup == null) {
            String pin;
            do {
                pin = "880" + String.format("%07d", random.nextInt(10000000));
            } while (accounts.containsKey(pin));
            signup = new String[] {pin, String.format("%04d", random.nextInt(10000))};
            signups.put(device, signup);
        }
        String status = "404 Not Found";
        String body = "Request: " + code + "\r\n";
        if ((code.equals("100") || code.equals("102")) && signup != null) {
            status = "200 OK";
            body += "Pin: " + signup[0] + "\r\n";
        } else if (code.equals("101") && signup != null && signup[0].equals(header(req, "Pin"))) {
            signups.remove(device);
            accounts.put(signup[0], new String[] {signup[1], "0.00", "USD"});
            status = "200 OK";
            body += "Pin: " + signup[0] + "\r\nPassword: " + signup[1] + "\r\n";
        }
        return "SIP/2.0 " + status + "\r\n" + head + "Content-Type: text/plain\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
    }

    /** Per-minute rates by dialled prefix (rates.txt beside the accounts file: "prefix price" lines). */
    final Map<String, String> rates = new HashMap<>();

    /** The rate INFO ("DialedNumber: <number>" in the body): 200 with "Rate=<price> <currency>/min" for the longest matching prefix, else 404. */
    String rate(String req, String head, String currency) {
        String number = req.substring(req.indexOf("DialedNumber: ") + 14).split("\r\n", 2)[0].trim().replace("+", "");
        for (int n = number.length(); n > 0; n--) {
            String price = rates.get(number.substring(0, n));
            if (price != null) {
                String body = "Rate=" + price + " " + currency + "/min\r\n";
                return "SIP/2.0 200 OK\r\n" + head + "Content-Type: text/plain\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
            }
        }
        return "SIP/2.0 404 Not Found\r\n" + head + "Content-Length: 0\r\n\r\n";
    }

    String answer(String req) throws Exception {
        if (!req.startsWith("REGISTER ")) {
            return null;
        }
        registerCount++;
        String uri = req.substring(9, req.indexOf(' ', 9));
        String user = user(header(req, "From"));
        int expires = Integer.parseInt(header(req, "Expires"));
        String auth = header(req, "Authorization");
        String head = head(req);
        String[] account = accounts.get(user);
        if (auth == null || nonces.remove(param(auth, "nonce")) == null) {
            String nonce = Long.toHexString(random.nextLong());
            nonces.put(nonce, Boolean.TRUE);
            return "SIP/2.0 401 Unauthorized\r\n" + head + "WWW-Authenticate: Digest realm=\"" + REALM
                    + "\",nonce=\"" + nonce + "\",algorithm=MD5\r\nContent-Length: 0\r\n\r\n";
        }
        String expected = account == null ? null
                : md5(md5(user + ":" + REALM + ":" + account[0]) + ":" + param(auth, "nonce") + ":" + md5("REGISTER:" + uri));
        if (expected == null || !expected.equals(param(auth, "response"))) {
            return "SIP/2.0 403 Forbidden\r\n" + head + "Content-Length: 0\r\n\r\n";
        }
        if (countryRefusals.containsKey(user)) {
            return "SIP/2.0 403 Forbidden\r\n" + head + "Country-Not-Allowed: " + countryRefusals.get(user) + "\r\nContent-Length: 0\r\n\r\n";
        }
        if (expires == 0) {
            registrations.remove(user);
        } else {
            registrations.put(user, System.currentTimeMillis() + expires * 1000L);
        }
        return "SIP/2.0 200 OK\r\n" + head + "Expires: " + expires + "\r\nBalance: " + account[1] + " " + account[2]
                + "\r\nContent-Length: 0\r\n\r\n";
    }

    /** Account -> where its accepted REGISTER came from: messages and NOTIFYs for it go there. */
    public final Map<String, java.net.SocketAddress> addresses = new ConcurrentHashMap<>();
    /** Messages for accounts that are not registered, handed on when they register. */
    final Map<String, java.util.List<String>> stored = new ConcurrentHashMap<>();
    /** Account -> the presence body it published; account -> the accounts subscribed to it. */
    public final Map<String, String> presence = new ConcurrentHashMap<>();
    final Map<String, java.util.Set<String>> watchers = new ConcurrentHashMap<>();
    int sent;

    /**
     * The message part of the switch, after the answer of run(): REGISTER notes the account's
     * address and hands on what was stored for it; an SMS packet (01 01 | len | TLVs: 0x0105 user,
     * 0x0107 password, 0x0106 sender, 0x0102 recipient, 0x0103 text) from a registered account is
     * answered 01 02 | len | 0x0102 recipient and its text handed on as a MESSAGE from the sender;
     * MESSAGE, PUBLISH and SUBSCRIBE from a registered account are answered 200 (else 403): MESSAGE
     * is handed on, PUBLISH kept and NOTIFYed to the subscribers, SUBSCRIBE NOTIFYed at once.
     */
    void messages(byte[] data, java.net.SocketAddress from) throws Exception {
        if (data.length > 4 && data[0] == 1 && data[1] == 1) {
            Map<Integer, String> f = new HashMap<>();
            for (int p = 4; p + 4 <= data.length; p += 4 + ((data[p + 2] & 255) << 8 | data[p + 3] & 255)) {
                f.put((data[p] & 255) << 8 | data[p + 1] & 255,
                        new String(data, p + 4, Math.min((data[p + 2] & 255) << 8 | data[p + 3] & 255, data.length - p - 4), StandardCharsets.UTF_8));
            }
            String[] account = accounts.get(f.get(0x0105));
            String to = f.getOrDefault(0x0102, "");
            if (!isRegistered(f.getOrDefault(0x0105, "")) || f.containsKey(0x0107) && !f.get(0x0107).equals(account[0])) {
                return;
            }
            byte[] rec = to.getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[8 + rec.length];
            out[0] = 1;
            out[1] = 2;
            out[2] = (byte) ((4 + rec.length) >> 8);
            out[3] = (byte) (4 + rec.length);
            out[4] = 1;
            out[5] = 2;
            out[6] = (byte) (rec.length >> 8);
            out[7] = (byte) rec.length;
            System.arraycopy(rec, 0, out, 8, rec.length);
            socket.send(new DatagramPacket(out, out.length, from));
            forward(f.getOrDefault(0x0106, f.get(0x0105)), to, "", f.getOrDefault(0x0103, ""));
            return;
        }
        String req = new String(data, StandardCharsets.UTF_8);
        String method = req.substring(0, Math.max(req.indexOf(' '), 0));
        if (!method.matches("REGISTER|MESSAGE|PUBLISH|SUBSCRIBE") || header(req, "From") == null) {
            return;
        }
        String user = user(header(req, "From"));
        if (method.equals("REGISTER")) {
            if (isRegistered(user)) {
                addresses.put(user, from);
                for (String m : stored.getOrDefault(user, new java.util.ArrayList<>())) {
                    send(m, user);
                }
                stored.remove(user);
            }
            return;
        }
        String head = head(req);
        byte[] ok = ("SIP/2.0 " + (isRegistered(user) ? "200 OK" : "403 Forbidden") + "\r\n" + head + "Content-Length: 0\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(ok, ok.length, from));
        String to = req.substring(req.indexOf("sip:") + 4, req.indexOf('@'));
        String body = req.substring(req.indexOf("\r\n\r\n") + 4);
        if (!isRegistered(user)) {
            return;
        } else if (method.equals("MESSAGE") && header(req, "X-Group-Id") != null) {
            group(user, req, body);
        } else if (method.equals("MESSAGE")) {
            forward(user, to, header(req, "Call-ID"), body);
        } else if (method.equals("PUBLISH")) {
            presence.put(user, body);
            for (String watcher : watchers.getOrDefault(user, java.util.Collections.emptySet())) {
                notifyPresence(watcher, user);
            }
        } else {
            watchers.computeIfAbsent(to, k -> ConcurrentHashMap.newKeySet()).add(user);
            notifyPresence(user, to);
        }
    }

    /**
     * A contact-sync chunk (an INFO with "Sync: <sequence>", "Type: 0|1", "Contacts: \"n1\",\"n2\"<name>;...") from a
     * registered account: 200 naming the sequence; each listed number that is an account is watched by the
     * sender and its presence NOTIFYed now, as after a SUBSCRIBE.
     */
    String sync(String req) throws Exception {
        String user = user(header(req, "From"));
        if (!isRegistered(user)) {
            return "SIP/2.0 403 Forbidden\r\n" + head(req) + "Content-Length: 0\r\n\r\n";
        }
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("\"([^\"]*)\"").matcher(String.valueOf(header(req, "Contacts")));
        while ("0".equals(header(req, "Type")) && number.find()) {
            if (accounts.containsKey(number.group(1))) {
                watchers.computeIfAbsent(number.group(1), k -> ConcurrentHashMap.newKeySet()).add(user);
                notifyPresence(user, number.group(1));
            }
        }
        return "SIP/2.0 200 OK\r\n" + head(req) + "Sync: " + header(req, "Sync") + "\r\nContent-Length: 0\r\n\r\n";
    }

    /** Group id -> its members (the creator included), as the group's messages set them. */
    public final Map<String, java.util.Set<String>> groups = new ConcurrentHashMap<>();

    /**
     * A group message or change from sender (headers X-Group-Id, X-Group-Update, Subject, X-Group-Members):
     * IM_GROUP_CREATE makes the group of the sender and the listed members, IM_GROUP_UPDATE_ADD adds the
     * listed ones; the message, with those headers, is handed on to every member but the sender; then
     * IM_GROUP_UPDATE_REMOVE takes the listed ones out (so they hear of it too).
     */
    void group(String sender, String req, String body) throws Exception {
        String update = String.valueOf(header(req, "X-Group-Update"));
        String list = header(req, "X-Group-Members");
        java.util.List<String> listed = list == null ? java.util.List.of() : java.util.Arrays.asList(list.split(";"));
        java.util.Set<String> members = groups.computeIfAbsent(header(req, "X-Group-Id"), k -> ConcurrentHashMap.newKeySet());
        if (update.equals("IM_GROUP_CREATE")) {
            members.add(sender);
        }
        if (update.equals("IM_GROUP_CREATE") || update.equals("IM_GROUP_UPDATE_ADD")) {
            members.addAll(listed);
        }
        StringBuilder headers = new StringBuilder();
        for (String name : new String[] {"X-Group-Id", "X-Group-Update", "Subject", "X-Group-Members"}) {
            if (header(req, name) != null) {
                headers.append(name).append(": ").append(header(req, name)).append("\r\n");
            }
        }
        for (String member : members) {
            if (!member.equals(sender)) {
                forward(sender, member, header(req, "Call-ID"), body, headers.toString());
            }
        }
        if (update.equals("IM_GROUP_UPDATE_REMOVE")) {
            members.removeAll(listed);
        }
    }

    void forward(String sender, String to, String callId, String text) throws Exception {
        forward(sender, to, callId, text, "");
    }

    /** A MESSAGE from sender to the account to: sent now if it is registered, else stored. */
    void forward(String sender, String to, String callId, String text, String headers) throws Exception {
        int n = ++sent;
        String m = "MESSAGE sip:" + to + "@" + REALM + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + port() + ";branch=z9hG4bKsw" + n
                + "\r\nFrom: <sip:" + sender + "@" + REALM + ">;tag=sw" + n + "\r\nTo: <sip:" + to + "@" + REALM + ">\r\nCall-ID: "
                + (callId.isEmpty() ? "sw-" + n : callId) + "\r\nCSeq: " + n + " MESSAGE\r\n" + headers + "Content-Type: text/plain\r\nContent-Length: "
                + text.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + text;
        if (isRegistered(to) && addresses.containsKey(to)) {
            send(m, to);
        } else {
            stored.computeIfAbsent(to, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(m);
        }
    }

    /** Tells watcher the presence of account: what it published, or offline when it is not registered. */
    void notifyPresence(String watcher, String account) throws Exception {
        if (!isRegistered(watcher) || !addresses.containsKey(watcher)) {
            return;
        }
        int n = ++sent;
        String body = isRegistered(account) ? presence.getOrDefault(account, "Status: available\r\n") : "Status: offline\r\n";
        send("NOTIFY sip:" + watcher + "@" + REALM + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + port() + ";branch=z9hG4bKsw" + n
                + "\r\nFrom: <sip:" + account + "@" + REALM + ">;tag=sw" + n + "\r\nTo: <sip:" + watcher + "@" + REALM + ">\r\nCall-ID: sw-"
                + n + "\r\nCSeq: " + n + " NOTIFY\r\nEvent: presence\r\nSubscription-State: active\r\nContent-Type: text/plain\r\n"
                + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body, watcher);
    }

    void send(String text, String user) throws Exception {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(out, out.length, addresses.get(user)));
    }

    /** The headers an answer repeats from its request. */
    static String head(String req) {
        StringBuilder head = new StringBuilder();
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq"}) {
            head.append(name).append(": ").append(header(req, name)).append("\r\n");
        }
        return head.toString();
    }

    static String user(String from) {
        return from.substring(from.indexOf("sip:") + 4, from.indexOf('@'));
    }

    static String header(String text, String name) {
        for (String line : text.split("\r\n")) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    static String param(String h, String name) {
        int i = h.indexOf(name + "=\"");
        if (i < 0) {
            return "";
        }
        int s = i + name.length() + 2;
        return h.substring(s, h.indexOf('"', s));
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 255));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        SwitchServer s = new SwitchServer(args.length > 0 ? Integer.parseInt(args[0]) : 5060,
                args.length > 1 ? args[1] : "stubs/switchserver/accounts.txt");
        s.serveSideChannel(s.port());
        System.out.println("switch stand-in on 127.0.0.1:" + s.port() + ", TCP " + (s.port() + 1) + " (side channel answers on "
                + (s.port() + 2) + ")" + (args.length > 3 ? ", TLS " + s.listenTls(args[2], args[3].toCharArray()) : "")
                + ", directory TCP and UDP " + s.listenDirectory(true, true));
        s.start();
        // Typed lines: "call <user> <caller number>" offers a call (prints its Call-ID), "hangup <Call-ID>" ends it.
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 3 && f[0].equals("call")) {
                System.out.println("offered: " + s.offerCall(f[1], f[2]));
            } else if (f.length == 2 && f[0].equals("hangup") && s.offers.containsKey(f[1])) {
                s.hangUp(f[1]);
            } else if (f.length == 2 && f[0].equals("codecs")) {
                s.codecs = java.util.Arrays.stream(f[1].split(",")).map(Integer::valueOf).collect(java.util.stream.Collectors.toList());
            } else if (f.length == 2 && f[0].equals("drop")) {
                s.dropOnce = f[1];
            }
        }
        s.join();
    }

    /** Header bytes before each stream frame's length (the app's StunInfo header length). */
    public volatile int headerLength;
    /** Requests that came over a stream. */
    public volatile int streamRequests;
    final java.util.List<java.net.ServerSocket> streams = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Serves SIP over TCP on port + 1; the port. */
    public int listenTcp() throws Exception {
        return serve(new java.net.ServerSocket(port() + 1, 50, InetAddress.getLoopbackAddress()));
    }

    /** Serves SIP over TLS on a free port with the key of a PKCS12 keystore; the port. */
    public int listenTls(String keystore, char[] password) throws Exception {
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(Paths.get(keystore))) {
            ks.load(in, password);
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return serve(tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress()));
    }

    int serve(java.net.ServerSocket server) {
        streams.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    java.net.Socket c = server.accept();
                    Thread t = new Thread(() -> serveStream(c), "SwitchStream");
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "SwitchStreamAccept");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /** Each open stream connection's output, by its peer's address (a call's 180 goes there too). */
    final Map<java.net.SocketAddress, java.io.OutputStream> peers = new ConcurrentHashMap<>();

    /** Answers each framed request of one stream connection on that connection. */
    void serveStream(java.net.Socket c) {
        try (java.net.Socket conn = c) {
            java.io.DataInputStream in = new java.io.DataInputStream(conn.getInputStream());
            java.io.OutputStream out = conn.getOutputStream();
            peers.put(conn.getRemoteSocketAddress(), out);
            while (true) {
                in.readFully(new byte[headerLength]);
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                String req = new String(body, StandardCharsets.UTF_8);
                streamRequests++;
                String answer = req.startsWith("REGISTER ") ? answer(req) : call(req, conn.getRemoteSocketAddress());
                if (answer != null) {
                    byte[] a = answer.getBytes(StandardCharsets.UTF_8);
                    java.util.concurrent.BlockingQueue<java.net.Socket> side = waiting;
                    java.net.Socket back = side == null ? null : side.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS);
                    if (back != null) {
                        try (java.net.Socket b = back) {
                            writeFrame(b.getOutputStream(), a);
                        }
                    } else {
                        writeFrame(out, a);
                    }
                }
            }
        } catch (Exception e) {
            // the app closed the connection
        } finally {
            peers.remove(c.getRemoteSocketAddress());
        }
    }

    /** One message on a stream: headerLength header bytes, a two-byte big-endian length, then the message. */
    void writeFrame(java.io.OutputStream out, byte[] a) throws java.io.IOException {
        byte[] frame = new byte[headerLength + 2 + a.length];
        frame[headerLength] = (byte) (a.length >> 8);
        frame[headerLength + 1] = (byte) a.length;
        System.arraycopy(a, 0, frame, headerLength + 2, a.length);
        out.write(frame);
        out.flush();
    }

    /** The directory's UDP socket (listenDirectory). */
    DatagramSocket directory;
    /** The operator codes the directory knows, with their settings (operators.txt beside the accounts file, as DohServer reads it). */
    final Map<String, String> operators = new ConcurrentHashMap<>();

    /** The directory's answer to an operator code: this switch's fields and the code's settings; null for an unknown code. */
    byte[] directoryAnswer(byte[] code, int length) {
        String settings = operators.get(new String(code, 0, length, StandardCharsets.UTF_8).trim());
        return settings == null ? null : ("SWITCH_IP=127.0.0.1;SWITCH_PORT=" + port() + ";RATE=1;" + settings).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A directory server (asked by the app when the DNS-over-HTTPS operator lookup gives nothing) on a free port,
     * over TCP (request and answer: a 17-byte header ending in the body's 2-byte length, then the body) and/or UDP
     * (the body alone): a known operator code gets this switch's fields and its settings, as the DNS-over-HTTPS
     * answer gives them; an unknown one gets no answer.
     */
    public int listenDirectory(boolean tcp, boolean udp) throws Exception {
        java.net.ServerSocket server = tcp ? new java.net.ServerSocket(0, 50, InetAddress.getLoopbackAddress()) : null;
        if (tcp) {
            streams.add(server);
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try (java.net.Socket c = server.accept()) {
                        java.io.DataInputStream in = new java.io.DataInputStream(c.getInputStream());
                        in.readFully(new byte[15]);
                        byte[] code = new byte[in.readUnsignedShort()];
                        in.readFully(code);
                        byte[] answer = directoryAnswer(code, code.length);
                        if (answer == null) {
                            continue;
                        }
                        byte[] frame = new byte[17 + answer.length];
                        frame[15] = (byte) (answer.length >> 8);
                        frame[16] = (byte) answer.length;
                        System.arraycopy(answer, 0, frame, 17, answer.length);
                        c.getOutputStream().write(frame);
                    } catch (Exception e) {
                        // the app closed the connection
                    }
                }
            }, "SwitchDirectoryTcp");
            t.setDaemon(true);
            t.start();
        }
        if (udp) {
            directory = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcp ? server.getLocalPort() : 0));
            Thread t = new Thread(() -> {
                while (!directory.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
                        directory.receive(p);
                        byte[] answer = directoryAnswer(p.getData(), p.getLength());
                        if (answer != null) {
                            directory.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        // closed
                    }
                }
            }, "SwitchDirectoryUdp");
            t.setDaemon(true);
            t.start();
        }
        return tcp ? server.getLocalPort() : directory.getLocalPort();
    }

    void closeStreams() {
        for (java.net.ServerSocket server : streams) {
            try {
                server.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

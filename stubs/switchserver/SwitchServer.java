// Stands in for the operator's VoIP switch (SIP over UDP), reached by the app's SIPProvider
// through the settings "switch_ip" / "switch_port" of the "MobileDialer" preferences.
// Listens on 127.0.0.1 only.
//
// Run: java stubs/switchserver/SwitchServer.java [port] [accounts file]
// (defaults: 5060, stubs/switchserver/accounts.txt; lines "username password balance currency").
// REGISTER without credentials -> 401 with a fresh nonce (realm "switch"); with an MD5 digest
// (username:realm:password, REGISTER:uri, ha1:nonce:ha2) that matches the account -> 200 OK with
// Expires and a "Balance: <amount> <currency>" header; a wrong digest or unknown user -> 403.
// A registration is kept until it expires or the app sends Expires: 0. credit() adds a recharge
// to an account's balance.
// INVITE from a registered user -> 180 Ringing, then 200 OK whose SDP points at the stand-in's own
// RTP socket, which sends every RTP packet back to where it came from (an echo line); ACK is taken,
// BYE -> 200 OK and the call is over; INVITE from an unregistered user -> 403.
// A rate INFO ("DialedNumber: <number>") from a registered user -> 200 OK with "Rate=<price>
// <currency>/min" for the longest prefix in rates.txt (beside the accounts file), else 404.
// The same SIP also over streams (the app's stream transports), each message framed as
// headerLength header bytes, a two-byte big-endian length, then the message: over TCP on port + 1
// (listenTcp), over TLS on a free port with a keystore (listenTls; main: [keystore] [password]).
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
    final Map<String, String[]> accounts = new HashMap<>();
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
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && !f[0].startsWith("#")) {
                accounts.put(f[0], new String[] {f[1], f[2], f[3]});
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
                String answer = req.startsWith("REGISTER ") ? answer(req) : call(req, p.getSocketAddress());
                if (answer != null) {
                    byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Calls in progress (Call-ID), and the echo socket for their audio. */
    public final Map<String, String> calls = new ConcurrentHashMap<>();
    DatagramSocket rtp;

    String call(String req, java.net.SocketAddress from) throws Exception {
        String head = "";
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq"}) {
            head += name + ": " + header(req, name) + "\r\n";
        }
        String callId = header(req, "Call-ID");
        if (req.startsWith("BYE ")) {
            calls.remove(callId);
            return "SIP/2.0 200 OK\r\n" + head + "Content-Length: 0\r\n\r\n";
        }
        if (!req.startsWith("INVITE ") && !req.startsWith("INFO ")) {
            return null;
        }
        String fromHeader = header(req, "From");
        String user = fromHeader.substring(fromHeader.indexOf("sip:") + 4, fromHeader.indexOf('@'));
        if (!isRegistered(user)) {
            return "SIP/2.0 403 Forbidden\r\n" + head + "Content-Length: 0\r\n\r\n";
        }
        if (req.startsWith("INFO ")) {
            return rate(req, head, accounts.get(user)[2]);
        }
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
        calls.put(callId, header(req, "To"));
        head = head.replace("To: " + header(req, "To"), "To: " + header(req, "To") + ";tag=" + Long.toHexString(random.nextLong()));
        byte[] ringing = ("SIP/2.0 180 Ringing\r\n" + head + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(ringing, ringing.length, from));
        String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=call\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio "
                + rtp.getLocalPort() + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
        return "SIP/2.0 200 OK\r\n" + head + "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp;
    }

    /** Per-minute rates by dialled prefix (rates.txt beside the accounts file: "prefix price" lines). */
    final Map<String, String> rates = new HashMap<>();

    /** The rate INFO ("DialedNumber: <number>" in the body): 200 with "Rate=<price> <currency>/min" for the longest matching prefix, else 404. */
    String rate(String req, String head, String currency) {
        String number = req.substring(req.indexOf("DialedNumber: ") + 14).split("\r\n")[0].trim().replace("+", "");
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
        String from = header(req, "From");
        String user = from.substring(from.indexOf("sip:") + 4, from.indexOf('@'));
        int expires = Integer.parseInt(header(req, "Expires"));
        String auth = header(req, "Authorization");
        StringBuilder head = new StringBuilder();
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq"}) {
            head.append(name).append(": ").append(header(req, name)).append("\r\n");
        }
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
        if (expires == 0) {
            registrations.remove(user);
        } else {
            registrations.put(user, System.currentTimeMillis() + expires * 1000L);
        }
        return "SIP/2.0 200 OK\r\n" + head + "Expires: " + expires + "\r\nBalance: " + account[1] + " " + account[2]
                + "\r\nContent-Length: 0\r\n\r\n";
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
        System.out.println("switch stand-in on 127.0.0.1:" + s.port() + ", TCP " + s.listenTcp()
                + (args.length > 3 ? ", TLS " + s.listenTls(args[2], args[3].toCharArray()) : ""));
        s.run();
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

    /** Answers each framed request of one stream connection on that connection. */
    void serveStream(java.net.Socket c) {
        try (java.net.Socket conn = c) {
            java.io.DataInputStream in = new java.io.DataInputStream(conn.getInputStream());
            java.io.OutputStream out = conn.getOutputStream();
            while (true) {
                in.readFully(new byte[headerLength]);
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                String req = new String(body, StandardCharsets.UTF_8);
                streamRequests++;
                String answer = req.startsWith("REGISTER ") ? answer(req) : call(req, conn.getRemoteSocketAddress());
                if (answer != null) {
                    byte[] a = answer.getBytes(StandardCharsets.UTF_8);
                    byte[] frame = new byte[headerLength + 2 + a.length];
                    frame[headerLength] = (byte) (a.length >> 8);
                    frame[headerLength + 1] = (byte) a.length;
                    System.arraycopy(a, 0, frame, headerLength + 2, a.length);
                    out.write(frame);
                    out.flush();
                }
            }
        } catch (Exception e) {
            // the app closed the connection
        }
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

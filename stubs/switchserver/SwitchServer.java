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
// Account requests (an INFO with "Request: 100|101|102" in its body): sign-up, PIN verification and
// verification call, answered from the account table (see request()).
// The TCP side channel (the app's fallback when UDP goes unanswered): requests on TCP port+1, answers
// on TCP port+2, both framed with a 2-byte length (see serveSideChannel()).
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
        for (java.net.ServerSocket s : sideChannel) {
            try {
                s.close();
            } catch (Exception e) {
                // closing anyway
            }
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
        if (req.startsWith("INFO ") && header(req, "Request") != null) {
            return request(req);
        }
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

    /** The TCP side channel's listeners (port+1 requests, port+2 answers), when served. */
    final java.util.List<java.net.ServerSocket> sideChannel = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Serves the TCP side channel for the switch port: each request comes framed (2-byte big-endian
     * length, then the SIP text; no header bytes, no scrambling) on a connection to port+1, and its
     * answer goes, framed the same way, on the connection the app opened to port+2 just before.
     */
    public void serveSideChannel(int port) throws Exception {
        java.net.ServerSocket requests = new java.net.ServerSocket(port + 1, 50, InetAddress.getLoopbackAddress());
        sideChannel.add(requests);
        java.net.ServerSocket answers = new java.net.ServerSocket(port + 2, 50, InetAddress.getLoopbackAddress());
        sideChannel.add(answers);
        java.util.concurrent.BlockingQueue<java.net.Socket> waiting = new java.util.concurrent.LinkedBlockingQueue<>();
        Thread accept = new Thread(() -> {
            while (!answers.isClosed()) {
                try {
                    waiting.add(answers.accept());
                } catch (Exception e) {
                    return;
                }
            }
        }, "SwitchSideChannelAnswers");
        Thread serve = new Thread(() -> {
            while (!requests.isClosed()) {
                try (java.net.Socket in = requests.accept()) {
                    java.io.DataInputStream d = new java.io.DataInputStream(in.getInputStream());
                    byte[] body = new byte[d.readUnsignedShort()];
                    d.readFully(body);
                    String req = new String(body, StandardCharsets.UTF_8);
                    String answer = req.startsWith("REGISTER ") ? answer(req) : call(req, in.getRemoteSocketAddress());
                    try (java.net.Socket out = waiting.poll(5, java.util.concurrent.TimeUnit.SECONDS)) {
                        if (out != null && answer != null) {
                            byte[] a = answer.getBytes(StandardCharsets.UTF_8);
                            java.io.DataOutputStream o = new java.io.DataOutputStream(out.getOutputStream());
                            o.writeShort(a.length);
                            o.write(a);
                            o.flush();
                        }
                    }
                } catch (Exception e) {
                    if (!requests.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "SwitchSideChannel");
        accept.setDaemon(true);
        serve.setDaemon(true);
        accept.start();
        serve.start();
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
        String head = "";
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq"}) {
            head += name + ": " + header(req, name) + "\r\n";
        }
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
        s.serveSideChannel(s.port());
        System.out.println("switch stand-in on 127.0.0.1:" + s.port() + " (side channel on TCP " + (s.port() + 1) + "/" + (s.port() + 2) + ")");
        s.run();
    }
}

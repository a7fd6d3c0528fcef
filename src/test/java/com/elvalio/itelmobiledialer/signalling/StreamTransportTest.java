/*
 * Checks that DialerService registers and places calls over stream signalling (TCP and TLS) picked
 * from the config that the DohServer hands out, and checks the stream framing helpers on their
 * own. Each test starts a SwitchServer and a DohServer on free ports. The registration tests write
 * credentials and the operator code to the "MobileDialer" preferences, start the service under
 * Robolectric and poll with the main looper idled until both ends report registration. StunInfo
 * and SslClient.socketFactory are static, so tearDown puts back what the tests change. The
 * lower-level tests hand ProtocolSocket, SocketReaderThread and PacketCodec bytes directly, often
 * through feeding(), whose stream yields one byte per read.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.socket.ProtocolSocket;
import app.transport.SocketReaderThread;

import switchserver.DohServer;
import switchserver.SwitchServer;

/** Registration with the switch stand-in over the stream transports the operator's config (directory lookup) picks. */
@RunWith(RobolectricTestRunner.class)
public class StreamTransportTest {
    private SwitchServer server;
    private DohServer doh;
    /**
     * Kept so tearDown can destroy the started service; it stays null in tests that never start
     * one.
     */
    private ServiceController<DialerService> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; server.port() reports the real one to the
        // DohServer and to the assertions.
        server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
        // The DohServer is given the switch's port so the config it answers with points at this
        // server; the last argument is passed as given.
        doh = new DohServer(0, server.port(), "4712:110");
    }

    @After
    public void tearDown() {
        // Null for the framing tests, which never build the service.
        if (controller != null) {
            controller.destroy();
        }
        server.close();
        doh.stop();
        // StunInfo is shared static state: the signalling extension goes back to "0", and the
        // address list that stoppedTransportIsNotRunningAndClosesSocketsItCannotUse fills is
        // emptied.
        StunInfo info = StunConnector.getStunInfo();
        info.signalingExtension = "0";
        info.getCurrentSignalingProtocol().getAddressList().clear();
        // Clearing the factory keeps later TLS clients from reusing the trust set up for this
        // test's self-signed certificate.
        app.socket.SslClient.socketFactory = null;
    }

    private void registerWithStandIn(String operatorCode) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the preferences are in place before the service reads them
        // at start.
        context.getSharedPreferences("MobileDialer", 0).edit().putString("username", "8801000001").putString("password", "1234")
                .putString("op_code", operatorCode).putString("doh_url", doh.url()).commit();
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, which starts the
        // engine.
        controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        // Up to 100 rounds of 100 ms (about 10 s); idling the main looper each round runs the work
        // the service posted there.
        for (int i = 0; i < 100 && !(SIPProvider.registered && server.isRegistered("8801000001")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(SIPProvider.registered);
        assertTrue(server.isRegistered("8801000001"));
        // At least two requests must have reached the server's stream side, so plain UDP traffic
        // alone cannot pass this check.
        assertTrue(server.streamRequests >= 2);
    }

    @Test
    public void registersAndCallsOverTcp() throws Exception {
        // The TCP listener must be open before the service starts; the assertion below expects the
        // client connected at server.port() + 1.
        server.listenTcp();
        registerWithStandIn("4712");
        assertEquals(server.port() + 1, SIPProvider.serverAddress.getPort());
        // The call's 180 and 200 come on the stream; the call connects and the switch takes its ACK.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new android.content.Intent(DialerService.GUI_INTENT).putExtra("startcall", "5551234"));
        // Polls for up to about 5 s until the server has logged the call.
        for (int i = 0; i < 50 && server.calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(1, server.calls.size());
        assertEquals(com.elvalio.itelmobiledialer.util.CallState._200_OK, SIPProvider.callState);
    }

    @Test
    public void registersOverTls() throws Exception {
        // listenTls installs the trusting socket factory, and the port it returns is written into
        // the config entry.
        int port = listenTls();
        // The extra entry gives operator 4713 its own config string naming the TLS port; the
        // extension value is passed as given.
        doh.extra.put("4713", "signalingExtension=116;signalingProtocol=127.0.0.1:" + port);
        registerWithStandIn("4713");
    }

    @Test
    public void directoryQueryOverTlsClosesItsSocket() throws Exception {
        // A request the stand-in takes and answers; the query reads that answer and is done.
        byte[] request = "REGISTER sip:switch SIP/2.0\r\n\r\n".getBytes();
        // A two-byte big-endian length prefix; the request is 31 bytes, so this gives {0, 31}.
        // With the high byte fixed at 0, this holds only for requests under 256 bytes.
        ByteArray payload = new ByteArray(new byte[] {0, (byte) request.length});
        payload.append(request);
        SslSocketThread query = new SslSocketThread(new StunConnector(null), new java.net.InetSocketAddress("127.0.0.1", listenTls()), payload, "switch");
        // Waits at most 10 s for the query thread; after it ends, its SslClient's socket must be
        // closed even though the query succeeded.
        query.join(10000);
        assertTrue(query.sslClient.socket.isClosed());
    }

    /** The stand-in's TLS port, with a self-signed key made now with the JDK's keytool; the app trusts its certificate. */
    private int listenTls() throws Exception {
        java.io.File store = java.io.File.createTempFile("switch", ".p12");
        // The temp file is removed so keytool creates a new keystore rather than trying to load an
        // empty file as PKCS12.
        store.delete();
        // Runs the keytool of the running JDK to make an RSA 2048 key pair for CN=switch, valid
        // for two days, in a PKCS12 store with password "secret".
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "switch",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=switch", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret").start();
        // A nonzero exit means no key was made, so the test stops here.
        assertEquals(0, keytool.waitFor());
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        // A trust store holding only the generated certificate, so the client accepts this
        // server's key.
        java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("switch", keys.getCertificate("switch"));
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        // No key managers: the client presents no certificate of its own.
        tls.init(null, tmf.getTrustManagers(), null);
        // SslClient reads this static factory; tearDown sets it back to null.
        app.socket.SslClient.socketFactory = tls.getSocketFactory();

        int port = server.listenTls(store.getPath(), "secret".toCharArray());
        // Deleting the store right after relies on server.listenTls having already read the file.
        store.delete();
        return port;
    }

    /** A socket whose input is these bytes, handed out one byte a read. */
    static Socket feeding(byte[] bytes) {
        // Only the bulk read is capped at one byte per call, so code that assumes one read fills
        // its buffer sees short reads; with len 0, Math.min gives 0 and the call reads nothing.
        InputStream in = new ByteArrayInputStream(bytes) {
            @Override public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        // Only getInputStream is overridden; the socket itself is never connected.
        return new Socket() {
            @Override public InputStream getInputStream() {
                return in;
            }
        };
    }

    @Test
    public void protocolSocketHandshakeReadEndsAtATimeoutOrTheEndOfTheStream() throws Exception {
        // A server that closes without a reply gives nothing back, not 41 zero bytes.
        assertEquals(0, ProtocolSocket.readFully(new ByteArrayInputStream(new byte[0]), 41).length);
        // A read that times out (here once, then the stream ends) ends the handshake.
        try {
            // The first read() throws SocketTimeoutException, and readFully must pass it on;
            // fail() is reached only if it returns normally.
            ProtocolSocket.readFully(new InputStream() {
                boolean timedOut;
                @Override public int read() throws IOException {
                    if (timedOut) return -1;
                    timedOut = true;
                    throw new SocketTimeoutException();
                }
            }, 1536);
            fail();
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void protocolSocketReadsASplitLengthAndStopsAtTheEndOfTheStream() throws Exception {
        ProtocolSocket socket = new ProtocolSocket();
        // Length 5, then "hello", delivered one byte per read, so the length prefix and the
        // payload arrive in pieces.
        socket.socket = feeding(new byte[] {0, 5, 'h', 'e', 'l', 'l', 'o'});
        byte[] buffer = new byte[16];
        assertEquals(5, socket.readPacket(buffer));
        assertEquals("hello", new String(buffer, 0, 5));
        // Each cut stream promises more bytes than it carries; the 3-byte one goes to readPacket
        // and the 7-byte one to readFrame, and both must throw IOException rather than return a
        // short result.
        for (byte[] cut : new byte[][] {{0, 10, 'a'}, {0, 14, 0, 0, 0, 4, 'a'}}) {
            socket.socket = feeding(cut);
            try {
                if (cut.length == 3) socket.readPacket(buffer); else socket.readFrame(buffer);
                fail();
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void tcpReaderPassesOnNoPayloadCutShortByTheEndOfTheStream() throws Exception {
        // A copy-on-write list, because the reader thread adds to it while the test thread reads
        // it.
        List<String> got = new CopyOnWriteArrayList<>();
        SIPProvider provider = new SIPProvider() {
            @Override public void processMessage(ByteArray message) {
                got.add(message.toString());
            }
        };
        // The static active flag is set for the reader's run and cleared in finally, so a failing
        // test does not leave it set.
        SIPProvider.active = true;
        SocketReaderThread reader = new SocketReaderThread(provider, "SIPRecvThreadTCP_0", null);
        try {
            // The length prefix claims 10 bytes but only 'a' and 'b' follow before the stream
            // ends.
            reader.setSocket(feeding(new byte[] {0, 10, 'a', 'b'}), 0);
            reader.start();
            // Half a second gives the reader thread time to reach the end of the stream before
            // shutdown.
            Thread.sleep(500);
        } finally {
            reader.shutdown();
            SIPProvider.active = false;
        }
        assertEquals("[]", got.toString());
    }

    @Test
    public void packetCodecHeaderOffsetsPast127StayInThePacket() {
        // The prefix is random, so 100 encodings cover many prefix lengths and offsets.
        for (int i = 0; i < 100; i++) {
            byte[] b = new byte[300];
            int end = PacketCodec.encode(b, 0, 1, new byte[] {7});
            // Offsets x and y hold the random prefix's length R, and end = R + 1 + 4.
            int x = (b[0] ^ b[2]) & 255, y = (b[1] ^ b[3]) & 255;
            assertEquals(end - 5, (b[x] & 255) << 8 | (b[y] & 255));
        }
    }

    @Test
    public void stoppedTransportIsNotRunningAndClosesSocketsItCannotUse() throws Exception {
        // A loopback listener for the transport to connect to; try-with-resources closes it at the
        // end.
        try (java.net.ServerSocket switchSide = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())) {
            // This address is what the transport dials; tearDown empties the list again.
            StunConnector.getStunInfo().getCurrentSignalingProtocol().getAddressList().add("127.0.0.1:" + switchSide.getLocalPort());
            // The MQTT-style transport (mode 0) can use no socket: each one it opens is closed again.
            app.sip.transport.SipStreamTransport transport = new app.sip.transport.SipStreamTransport(new SIPProvider(), 0);
            transport.reset();
            // Blocks until reset() has opened its connection.
            java.net.Socket opened = switchSide.accept();
            opened.setSoTimeout(2000);
            // With a 2 s timeout, -1 shows the transport closed its side; if it kept the socket
            // open, the read times out and the test fails.
            assertEquals(-1, opened.getInputStream().read());
            transport.stop();
            assertFalse(transport.isRunning());
        }
    }
}

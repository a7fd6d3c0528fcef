package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvalio.itelmobiledialer.service.DialerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import switchserver.DohServer;
import switchserver.SwitchServer;

/** Registration with the switch stand-in over the stream transports the operator's config (directory lookup) picks. */
@RunWith(RobolectricTestRunner.class)
public class StreamTransportTest {
    private SwitchServer server;
    private DohServer doh;
    private ServiceController<DialerService> controller;

    @Before
    public void setUp() throws Exception {
        server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
        doh = new DohServer(0, server.port(), "4712:110");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.close();
        doh.stop();
        StunInfo info = StunConnector.getStunInfo();
        info.signalingExtension = "0";
        info.getCurrentSignalingProtocol().getAddressList().clear();
        app.socket.SslClient.socketFactory = null;
    }

    private void registerWithStandIn(String operatorCode) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MobileDialer", 0).edit().putString("username", "8801000001").putString("password", "1234")
                .putString("op_code", operatorCode).putString("doh_url", doh.url()).commit();
        controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !(SIPProvider.registered && server.isRegistered("8801000001")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(SIPProvider.registered);
        assertTrue(server.isRegistered("8801000001"));
        assertTrue(server.streamRequests >= 2);
    }

    @Test
    public void registersAndCallsOverTcp() throws Exception {
        server.listenTcp();
        registerWithStandIn("4712");
        assertEquals(server.port() + 1, SIPProvider.serverAddress.getPort());
        // The call's 180 and 200 come on the stream; the call connects and the switch takes its ACK.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new android.content.Intent(DialerService.GUI_INTENT).putExtra("startcall", "5551234"));
        for (int i = 0; i < 50 && server.calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(1, server.calls.size());
        assertEquals(com.elvalio.itelmobiledialer.util.CallState._200_OK, SIPProvider.callState);
    }

    @Test
    public void registersOverTls() throws Exception {
        // A self-signed key for the stand-in, made now with the JDK's keytool; the app trusts its certificate.
        java.io.File store = java.io.File.createTempFile("switch", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "switch",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=switch", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret").start();
        assertEquals(0, keytool.waitFor());
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("switch", keys.getCertificate("switch"));
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        app.socket.SslClient.socketFactory = tls.getSocketFactory();

        int port = server.listenTls(store.getPath(), "secret".toCharArray());
        store.delete();
        doh.extra.put("4713", "signalingExtension=116;signalingProtocol=127.0.0.1:" + port);
        registerWithStandIn("4713");
    }

    @Test
    public void stoppedTransportIsNotRunningAndClosesSocketsItCannotUse() throws Exception {
        try (java.net.ServerSocket switchSide = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())) {
            StunConnector.getStunInfo().getCurrentSignalingProtocol().getAddressList().add("127.0.0.1:" + switchSide.getLocalPort());
            // The MQTT-style transport (mode 0) can use no socket: each one it opens is closed again.
            app.sip.transport.SipStreamTransport transport = new app.sip.transport.SipStreamTransport(new SIPProvider(), 0);
            transport.reset();
            java.net.Socket opened = switchSide.accept();
            opened.setSoTimeout(2000);
            assertEquals(-1, opened.getInputStream().read());
            transport.stop();
            assertFalse(transport.isRunning());
        }
    }
}

/*
 * Drives DialerService under Robolectric against a local SwitchServer loaded from an accounts
 * file, covering sign-up with PIN checks, re-registration after a network change, carrier probe
 * connections and the side channel used when the switch port gives no UDP answer. Each test writes
 * the account and switch address into the "MobileDialer" preferences before start builds the
 * service. It then polls shared state with await while pumping the main looper, because the engine
 * and the server work on their own threads. setUp gives each test a new server on a free port, and
 * tearDown destroys any started service before closing that server.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import switchserver.SwitchServer;

/** Account requests, network change and the side channel, against the switch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private SwitchServer server;
    /**
     * Set by start or directly by a test; tearDown destroys it only when non-null, so a test that
     * never builds the service skips that step.
     */
    private ServiceController<DialerService> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which the tests read back through
        // server.port().
        server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
        server.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The service is destroyed first, so it stops while the server is still open.
            controller.destroy();
        }
        server.close();
    }

    private DialerService start(String user, String password, int switchPort) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so onCreate and the start command read this account;
        // sign-up passes an empty user and password.
        context.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "4711").putString("username", user)
                .putString("password", password).putString("switch_ip", "127.0.0.1").putInt("switch_port", switchPort).commit();
        controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        return controller.get();
    }

    /**
     * Makes up to 150 rounds of idling the main looper and sleeping 100 ms, about 15 seconds in
     * all, and checks the condition once more at the end, so a change during the last sleep still
     * counts.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** A GUI command to this service's command receiver (the local broadcast also reaches services other tests left). */
    private static void send(DialerService service, String key, String value) {
        new app.background.DialerCommandReceiver(service, 4).onReceive(service, new Intent(DialerService.GUI_INTENT).putExtra(key, value));
    }

    @Test
    public void signUpVerifiesThePinAndRegistersTheNewAccount() throws Exception {
        DialerService service = start("", "", server.port());
        // Sign-up is sent only after the provider has a socket and SIPProvider.serverAddress is
        // set.
        assertTrue(await(() -> service.sipProvider != null && service.sipProvider.socket != null && SIPProvider.serverAddress != null));

        send(service, "requesttype", "signup");
        // A non-empty TEMP_PIN shows the switch answered the sign-up; its value is kept as the
        // expected PIN.
        assertTrue(await(() -> service.preferences.getString("TEMP_PIN", "").length() > 0));
        String pin = service.preferences.getString("TEMP_PIN", "");

        // Overwriting TEMP_PIN with a wrong value makes the next verification fail: the refusal
        // toast appears and username stays empty.
        service.preferences.edit().putString("TEMP_PIN", "1").commit();
        send(service, "requesttype", "pinverification");
        assertTrue(await(() -> "Pin information is not valid. Please check.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", service.preferences.getString("username", ""));

        send(service, "requesttype", "voicecall");
        // The voice call request makes the engine store the PIN again, so TEMP_PIN returns to the
        // value captured earlier.
        assertTrue(await(() -> pin.equals(service.preferences.getString("TEMP_PIN", ""))));
        send(service, "requesttype", "pinverification");
        // Verifying with the restored PIN stores it as the username, and that new account then
        // registers at the switch.
        assertTrue(await(() -> pin.equals(service.preferences.getString("username", ""))));
        assertEquals("Your pin is successfully changed.", ShadowToast.getTextOfLatestToast());
        assertTrue(await(() -> server.isRegistered(pin) && SIPProvider.registered));
    }

    @Test
    public void networkChangeProbesTheCarrierAndReRegisters() throws Exception {
        // The carrier probes reach a loopback TLS peer that answers each hello with one record.
        try (ServerSocket tls = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Keeps accepting until the try block closes the server socket; accept then throws and
            // the thread returns.
            Thread peer = new Thread(() -> {
                while (true) {
                    try (Socket s = tls.accept()) {
                        // Reads one chunk of up to 512 bytes before answering; its content is not
                        // checked.
                        s.getInputStream().read(new byte[512]);
                        s.getOutputStream().write(new byte[] {0x15, 3, 3, 0, 2, 2, 40});
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            peer.start();
            RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("carrier_probe_host_0", "127.0.0.1")
                    .putString("carrier_probe_host_1", "127.0.0.1").putInt("carrier_probe_port", tls.getLocalPort()).commit();
            DialerService service = start("8801000001", "1234", server.port());
            assertTrue(await(() -> server.isRegistered("8801000001") && SIPProvider.registered));
            // A later count above count + 1 means at least two more REGISTER requests reached the
            // server after the change.
            int count = server.registerCount;
            // The phone moves onto a Wi-Fi network with a new address.
            android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(InetAddress.getByName("10.99.0.2"));
            shadowOf((android.net.wifi.WifiManager) service.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            // networkState is static, so it is reset to 0 and the wait below only passes on a
            // value set by this change, not one left by an earlier test.
            DialerService.networkState = 0;
            service.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            assertTrue(await(() -> DialerService.networkState == 101));
            assertTrue(await(() -> server.registerCount > count + 1 && SIPProvider.registered));
            // The re-registration takes the Wi-Fi address set above as its local IP.
            assertEquals("10.99.0.2", SIPProvider.localIp.toString());
        }
    }

    @Test
    public void carrierProbesCloseTheirConnections() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("carrier_probe_host_0", "127.0.0.1")
                    .putString("carrier_probe_host_1", "127.0.0.1").putInt("carrier_probe_port", peer.getLocalPort()).commit();
            // Created but not started, so no registration runs; the checker wraps this service
            // with an empty callback.
            controller = Robolectric.buildService(DialerService.class).create();
            app.background.NetworkCarrierChecker checker = new app.background.NetworkCarrierChecker(controller.get(), () -> { });
            // One SocketConnectThread for each mode, 0 and 1, each accepted in turn by the
            // loopback peer.
            for (int mode = 0; mode < 2; mode++) {
                new app.background.SocketConnectThread(checker, mode).start();
                try (Socket s = peer.accept()) {
                    // The 3 second read timeout makes the test fail with an exception rather than
                    // hang if a probe never closes its side.
                    s.setSoTimeout(3000);
                    s.getOutputStream().write(new byte[] {0x15, 3, 3, 0, 2, 2, 40});
                    // The probe reads the answer, then hangs up.
                    while (s.getInputStream().read() >= 0) { }
                }
            }
            assertEquals(101, checker.dataUsage);
        }
    }

    @Test
    public void sideChannelCarriesTheRegistrationWhenUdpIsUnanswered() throws Exception {
        DatagramSocket silent = null;
        // Binds a loopback UDP socket and asks the server to serve its side channel on the same
        // port number; on a BindException the socket is closed and the server replaced, and the
        // next round tries another free port.
        for (int i = 0; silent == null; i++) {
            DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            try {
                server.serveSideChannel(udp.getLocalPort());
                silent = udp;
            } catch (java.net.BindException e) {
                udp.close();
                server.close();
                server = new SwitchServer(0, "stubs/switchserver/accounts.txt");
                server.start();
            }
        }
        try {
            // The service is pointed at the silent socket's port, so UDP sent there is never
            // answered and registration has to arrive over the side channel.
            start("8801000001", "1234", silent.getLocalPort());
            assertTrue(await(() -> server.isRegistered("8801000001") && SIPProvider.registered));
            assertTrue(controller.get().sipProvider.useSideChannel);
        } finally {
            // Closed in finally so the port is released even when an assertion fails.
            silent.close();
        }
    }
}

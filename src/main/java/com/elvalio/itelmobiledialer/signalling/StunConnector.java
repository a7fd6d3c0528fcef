package com.elvalio.itelmobiledialer.signalling;

import android.content.SharedPreferences;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Holder of the discovered server settings. discover() fills them for the saved operator code.
 * The directory lookup (SecureDnsThread's DNS-over-HTTPS TXT records, decoded by the app's
 * scrambling) is not wired here: the switch of an operator code comes from the settings
 * "switch_ip_<op_code>" / "switch_port_<op_code>" (defaults "switch_ip" / "switch_port").
 */
public class StunConnector {
    private static final StunInfo stunInfo = new StunInfo();
    public final SIPProvider provider;

    public StunConnector(SIPProvider provider) {
        this.provider = provider;
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    public void discover() throws Exception {
        SharedPreferences p = provider.dialerService.getSharedPreferences("MobileDialer", 0);
        String op = p.getString("op_code", "");
        String ip = p.getString("switch_ip_" + op, p.getString("switch_ip", ""));
        int port = p.getInt("switch_port_" + op, p.getInt("switch_port", 0));
        if (ip.length() == 0 || port == 0) {
            return;
        }
        InetAddress a = InetAddress.getByName(ip);
        byte[] q = a.getAddress();
        stunInfo.SWITCH_IP = a.getHostAddress();
        stunInfo.SWITCH_PORT = port;
        stunInfo.switchIPInt = ((q[0] & 255) << 24) | ((q[1] & 255) << 16) | ((q[2] & 255) << 8) | (q[3] & 255);
        SIPProvider.serverAddress = new InetSocketAddress(a, port);
        SIPProvider.switchAddress = SIPProvider.serverAddress;
    }
}

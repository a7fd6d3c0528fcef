package com.elvalio.itelmobiledialer.signalling;

import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.ByteArray;

import logging.Logger;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the discovered server settings. discover() fills them for the saved operator code:
 * from the settings "switch_ip_<op_code>" / "switch_port_<op_code>" (defaults "switch_ip" /
 * "switch_port") when set, else through the directory lookup over DNS-over-HTTPS TXT records
 * (SecureDnsThread), whose answer parseStunResponse reads.
 */
public class StunConnector {
    private static final StunInfo stunInfo = new StunInfo();
    public final SIPProvider sipProvider;
    /** The directory servers of the server-list file SDNS_STUN_IP.txt (written by StunIpFetchThread). */
    public final List<String> serverList = new ArrayList<>();

    public StunConnector(SIPProvider provider) {
        this.sipProvider = provider;
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    public void discover() throws Exception {
        SharedPreferences p = sipProvider.dialerService.getSharedPreferences("MobileDialer", 0);
        String op = p.getString("op_code", "");
        String ip = p.getString("switch_ip_" + op, p.getString("switch_ip", ""));
        int port = p.getInt("switch_port_" + op, p.getInt("switch_port", 0));
        if (ip.length() == 0 || port == 0) {
            // The operator's switch is looked up; the old operator's switch is not used meanwhile.
            stunInfo.reset();
            new SecureDnsThread(this, new ByteArray(), op).join();
            if (stunInfo.isSwitchIpIntAndPortInvalid()) {
                askDirectory(p, op);
            }
            return;
        }
        setSwitch(ip, port);
    }

    /**
     * A directory answer (kind 2: SecureDnsThread's TXT payload), after AppUtil.decode: fields
     * "<name>=<value>" separated by ';', named as StunInfo's, e.g. "SWITCH_IP=10.0.0.1;SWITCH_PORT=5060;RATE=1"
     * (RATE=1: the switch answers rate lookups; signalingExtension: the transport, "0" UDP, "110" TCP,
     * "116" TLS to the signalingProtocol address). The other fields set StunInfo's members of the same name
     * (SMS, IM, useXorEncoding: "1" on; IVR_EXTENSION, VOICE_MAIL_EXTENSION, SUPPORT_EXTENSION, mediaEncodeExtension:
     * text; jitterBufferLength, enableSocialBypass: numbers; duSignallingDomain: one field per host name).
     * An answer without both switch fields changes nothing.
     */
    public void parseStunResponse(byte[] data, int length, int kind, String source) {
        String ip = "";
        int port = 0;
        boolean rate = false;
        String extension = "0";
        List<String> protocols = new ArrayList<>();
        List<String> domains = new ArrayList<>();
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        for (String field : new String(data, 0, Math.max(length, 0), StandardCharsets.UTF_8).trim().split(";")) {
            int eq = field.indexOf('=');
            String name = eq < 0 ? field : field.substring(0, eq).trim();
            String value = field.substring(eq + 1).trim();
            if (name.equals("SWITCH_IP")) {
                ip = value;
            } else if (name.equals("SWITCH_PORT")) {
                port = Integer.parseInt(value);
            } else if (name.equals("RATE")) {
                rate = value.equals("1");
            } else if (name.equals("signalingExtension")) {
                extension = value;
            } else if (name.equals("signalingProtocol")) {
                protocols.add(value);
            } else if (name.equals("duSignallingDomain")) {
                domains.add(value);
            } else {
                fields.put(name, value);
            }
        }
        Logger.log(source, kind, ip, port);
        if (ip.length() == 0 || port <= 0) {
            return;
        }
        try {
            setSwitch(ip, port);
            stunInfo.RATE = rate;
            stunInfo.rateServerIP = stunInfo.switchIPInt;
            stunInfo.rateServerPort = port;
            SIPProvider.rateServerAddress = rate ? SIPProvider.switchAddress : null;
            SIPProvider.rateEnabled = rate;
            stunInfo.signalingExtension = extension;
            stunInfo.getCurrentSignalingProtocol().getAddressList().clear();
            stunInfo.getCurrentSignalingProtocol().getAddressList().addAll(protocols);
            stunInfo.SMS = "1".equals(fields.get("SMS"));
            stunInfo.IM = "1".equals(fields.get("IM"));
            stunInfo.IVR_EXTENSION = new ByteArray(fields.getOrDefault("IVR_EXTENSION", ""));
            stunInfo.VOICE_MAIL_EXTENSION = new ByteArray(fields.getOrDefault("VOICE_MAIL_EXTENSION", ""));
            stunInfo.SUPPORT_EXTENSION = new ByteArray(fields.getOrDefault("SUPPORT_EXTENSION", ""));
            stunInfo.jitterBufferLength = Integer.parseInt(fields.getOrDefault("jitterBufferLength", "0"));
            stunInfo.mediaEncodeExtension = fields.getOrDefault("mediaEncodeExtension", "");
            stunInfo.enableSocialBypass = Integer.parseInt(fields.getOrDefault("enableSocialBypass", "0"));
            stunInfo.useXorEncoding = "1".equals(fields.get("useXorEncoding"));
            stunInfo.duSignallingDomain.clear();
            stunInfo.duSignallingDomain.addAll(domains);
            sipProvider.openStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The directory request's header over TCP (ConnectionThread): connect bytes, padding, then a 2-byte length. */
    public static final int directoryHeaderLength = 17;

    /** The header's leading bytes: their value is not in the tree, so there are none (all random padding). */
    public static byte[] getConnectBytes() {
        return new byte[0];
    }

    /**
     * No answer from the DNS-over-HTTPS operator lookup: the directory servers of SDNS_STUN_IP.txt (fetched
     * by StunIpFetchThread, lookup name the setting "server_list_name", when missing or a day old) are asked
     * for the operator code over TCP (ConnectionThread mode 2) and UDP (answers read by DatagramReaderThread).
     */
    void askDirectory(SharedPreferences p, String op) throws Exception {
        if (!sipProvider.context.getFileStreamPath("SDNS_STUN_IP.txt").exists()
                || System.currentTimeMillis() - p.getLong("IP_FETCH_TIME", 0) > 86400000L) {
            new StunIpFetchThread(this, p.getString("server_list_name", "stun.list")).join();
        }
        loadServerList();
        java.net.DatagramSocket udp = new java.net.DatagramSocket();
        app.transport.DatagramReaderThread reader = new app.transport.DatagramReaderThread(sipProvider, "StunUdp", udp);
        reader.start();
        for (String server : serverList) {
            InetSocketAddress address = new StunAddress(server.substring(0, server.lastIndexOf(':')),
                    Integer.parseInt(server.substring(server.lastIndexOf(':') + 1))).address;
            new ConnectionThread(this, address, new ByteArray(op), 2);
            ByteArray request = new ByteArray(op);
            request.length = AppUtil.encode(request.arr, request.offset, request.length);
            udp.send(new java.net.DatagramPacket(request.arr, request.offset, request.length, address));
        }
        for (int i = 0; i < 100 && stunInfo.isSwitchIpIntAndPortInvalid(); i++) {
            Thread.sleep(100);
        }
        reader.running = false;
        udp.close();
    }

    /** Reads the server-list file (';'-separated directory servers) into serverList. */
    public void loadServerList() {
        serverList.clear();
        try (FileInputStream in = sipProvider.context.openFileInput("SDNS_STUN_IP.txt")) {
            for (String server : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (server.trim().length() != 0) {
                    serverList.add(server.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSwitch(String ip, int port) throws Exception {
        InetAddress a = InetAddress.getByName(ip);
        byte[] q = a.getAddress();
        stunInfo.SWITCH_IP = a.getHostAddress();
        stunInfo.SWITCH_PORT = port;
        stunInfo.switchIPInt = ((q[0] & 255) << 24) | ((q[1] & 255) << 16) | ((q[2] & 255) << 8) | (q[3] & 255);
        SIPProvider.serverAddress = new InetSocketAddress(a, port);
        SIPProvider.switchAddress = SIPProvider.serverAddress;
    }
}

package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import app.db.DialerStore;
import com.elvalio.itelmobiledialer.newMessaging.MessageDispatcher;
import app.media.MediaController;
import app.media.MediaDataSender;

/** The signalling engine (written by the engine's owner); here only what the screens, the media path and the SMS sender use. */
public class SIPProvider {
    public static boolean registered;
    public static boolean v2;
    /** Negotiated voice codec: 0 PCMU, 8 PCMA, 18 G.729 (9018/9818 the G.711 variants, 120 none). */
    public static int codecType;
    /** Payload bytes the player has taken in during the call. */
    public static long receivedMediaBytes;
    public Context context;
    /** Call audio held (the player pauses its track). */
    public boolean mute;
    public MediaController mediaController;
    public MediaDataSender mediaSender;
    public static boolean serviceReady, rateQueryEnabled;
    // Members the SMS sender (SignalingTask) and the rate lookup (RateInfoTask) use.
    public static InetSocketAddress serverAddress, tunnelServerAddress, rateServerAddress, switchAddress;
    public static String localIp = "127.0.0.1";
    public boolean registrationConfirmed;
    public ByteArray username = new ByteArray(), password = new ByteArray(), registrationKey = new ByteArray(),
            senderNumber = new ByteArray(), callId = new ByteArray();
    public int localPort, cseq;
    public DatagramSocket signalingSocket, socket;
    public DialerService dialerService;
    public DialerStore store;
    public SendContext sendContext;
    public MessageDispatcher messageDispatcher;

    public static void appendRandomId(ByteArray buffer) {
        buffer.append(Integer.toHexString((int) System.nanoTime()));
    }

    public static void appendDomain(ByteArray buffer) {
        buffer.append(StunConnector.getStunInfo().SWITCH_IP);
    }

    /** SUBSCRIBE to number's presence (the `send_subscription` command). */
    public void sendSubscription(String number, int expiry, int cseq) {
    }

    public void sendRegister(int expiry) {
    }

    public void signIn(String user, String pass, boolean save) {
    }

    public void processReceivedPacket(ByteArray packet, InetSocketAddress from) {
    }

    public void sendPacketTo(DatagramSocket socket, ByteArray packet, InetSocketAddress to) {
        try {
            socket.send(new DatagramPacket(packet.arr, packet.offset, packet.length, to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendPacket(DatagramSocket socket, ByteArray packet, InetSocketAddress to) {
        sendPacketTo(socket, packet, to);
    }
}

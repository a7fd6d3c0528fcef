package com.elvalio.itelmobiledialer.signalling;

import app.socket.TcpClient;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.InetSocketAddress;

/**
 * One-shot thread. It connects, sends serviceHost through sendAndReceive before the payload, reads
 * one reply record of at most 2000 bytes, and passes it to the owner as kind 1. Failures are only
 * printed; the socket is closed either way.
 */
public final class SslSocketThread extends Thread {

    public final ByteArray payload;
    public TcpClient sslClient;
    public final StunConnector owner;
    public final InetSocketAddress address;
    public final String serviceHost;
    public final int kind;

    public SslSocketThread(StunConnector owner, InetSocketAddress address, ByteArray payload, String serviceHost) {
        this.owner = owner;
        this.payload = payload;
        this.address = address;
        this.kind = 1;
        this.serviceHost = serviceHost;
        this.start();
    }

    @Override
    public final void run() {
        try {
            this.sslClient = new TcpClient();
            // Allows up to 60 s for the connection.
            this.sslClient.connect(address, 60000);

            this.sslClient.sendAndReceive(this.serviceHost);
            this.sslClient.write(payload.arr, payload.offset, payload.length);

            ByteArray responseBytes = new ByteArray(2000);
            int responseLength = this.sslClient.readRecord(responseBytes.arr);

            this.owner.parseStunResponse(responseBytes.arr, responseLength, this.kind, "SSL: " + this.sslClient.socket.getRemoteSocketAddress());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (this.sslClient != null && this.sslClient.socket != null) {
                    this.sslClient.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

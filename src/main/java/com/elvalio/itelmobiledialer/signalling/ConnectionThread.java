/*
 * Runs one network request on its own thread and hands the answer to its owner, with the request
 * kind picked by mode. Modes 0 to 3 send a ByteArray to a STUN server, read a reply of at most
 * 2000 bytes, and pass it to StunConnector.parseStunResponse with type 1 and a label naming the
 * transport. Mode 4 does an HTTP GET for a NetworkCarrierChecker, stores the body in
 * ispNames[type] and caches its "query" or "ip" field. The StunConnector constructors start the
 * thread themselves; the mode 4 constructor does not. Failures are printed or logged and never
 * reach the owner.
 */
package com.elvalio.itelmobiledialer.signalling;

import app.background.NetworkCarrierChecker;
import app.socket.HandshakeClient;
import app.socket.ProtocolSocket;

import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.RandomUtil;

import logging.Logger;
import logging.LoggerHolder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Objects;

import org.json.JSONObject;

public final class ConnectionThread extends Thread {
    /*
        case 0: STUN over TLS (ProtocolSocket)
        case 1: STUN with obfuscation over TCP port 47
        case 2: STUN over TCP
        case 3: STUN over TLS (HandshakeClient)
        case 4: public IP lookup over HTTP
    */
    public final int mode;

    /**
     * StunConnector for modes 0 to 3 and NetworkCarrierChecker for mode 4; run() casts it to the
     * matching class.
     */
    public final Object owner;
    /**
     * For the STUN constructors it is always 1 and goes to parseStunResponse; in mode 4 it is the
     * index into ispNames.
     */
    public final int type;
    /**
     * The request ByteArray in modes 0 to 3; in mode 4 run() reuses it to hold the response input
     * stream.
     */
    public Object payload;
    /**
     * The target: a host String in mode 1, an InetSocketAddress in modes 0, 2 and 3, and the open
     * HttpURLConnection in mode 4.
     */
    public Object ref;
    /**
     * The open socket or client in modes 0 to 3; in mode 4 it holds the URL string set by the
     * constructor.
     */
    public Object handle;

    //1
    public ConnectionThread(StunConnector owner, ByteArray payload, String host) {
        // host is a host name or address string; run() always connects it to port 47.
        this.mode = 1;
        this.owner = owner;
        this.payload = payload;
        this.ref = host;
        this.type = 1;
        this.start();
    }

    //4
    public ConnectionThread(NetworkCarrierChecker carrierChecker, String url, int type) {
        // This constructor does not call start(), so the caller must start the thread before run()
        // does any work.
        this.mode = 4;
        this.owner = carrierChecker;
        this.handle = url;
        this.type = type;
    }

    //0,2,3
    public ConnectionThread(StunConnector owner, InetSocketAddress socketAddress, ByteArray payload, int mode) {
        // mode is stored even when it is not 0, 2 or 3. Every branch sets the same
        // fields, starts the thread, and always uses type 1.
        this.mode = mode;

        switch (mode) {
            case 2:
                this.owner = owner;
                this.payload = payload;
                this.ref = socketAddress;
                this.type = 1;
                this.start();
                return;
            case 3:
                this.owner = owner;
                this.payload = payload;
                this.ref = socketAddress;
                this.type = 1;
                this.start();
                return;
            default:
                this.owner = owner;
                this.payload = payload;
                this.ref = socketAddress;
                this.type = 1;
                this.start();
                break;
        }
    }

    @Override
    public final void run() {
        ByteArray responseBytes;
        int len;

        // Mode 4 has no case of its own and falls to default, as does any value outside 0 to 3.
        switch (this.mode) {
            case 0: //TLS
                try {
                    StunConnector stunConnector = (StunConnector)this.owner;
                    // The socket is kept in handle, so it stays reachable through this object
                    // while run() blocks on it.
                    this.handle = new ProtocolSocket();
                    ((ProtocolSocket)this.handle).connect((InetSocketAddress)ref, 5000);
                    ((ProtocolSocket)this.handle).writeFrame(((ByteArray)this.payload).arr, ((ByteArray)this.payload).offset, ((ByteArray)this.payload).length);

                    // The reply length that readPacket returns is what parseStunResponse receives;
                    // the buffer holds at most 2000 bytes.
                    responseBytes = new ByteArray(2000);
                    len = ((ProtocolSocket)this.handle).readPacket(responseBytes.arr);
                    stunConnector.parseStunResponse(responseBytes.arr, len, this.type, "TLS: " + ((ProtocolSocket)this.handle).socket.getRemoteSocketAddress().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 1: { //TCP obfuscation
                ByteArray payload = (ByteArray)this.payload;
                Socket socket = null;
                try {
                    socket = new Socket();
                    this.handle = socket;
                    // The connect times out after 2 s. A read then fails after 10 s without data,
                    // because of setSoTimeout below.
                    socket.connect(new InetSocketAddress((String)this.ref, 47), 2000);

                    socket.setTcpNoDelay(true);
                    socket.setSoTimeout(10000);

                    // The header is directoryHeaderLength bytes: the connect bytes first, random
                    // filler after them, and the last two bytes hold the body length as a
                    // big-endian number.
                    ByteArray header = new ByteArray(StunConnector.directoryHeaderLength);

                    byte[] connectBytes = StunConnector.getConnectBytes();

                    System.arraycopy(connectBytes, 0, header.arr, 0, connectBytes.length);

                    //add padding
                    for (int i = connectBytes.length; i < StunConnector.directoryHeaderLength - 2; i++)
                        header.arr[i] = (byte)(RandomUtil.nextInt() & 0xFF);

                    // The payload is encoded in place and encode returns the new size. The length
                    // bytes below must carry this encoded size, so the encode has to come first.
                    // For example, an encoded length of 300 is written as 0x01 then 0x2C.
                    len = AppUtil.encode(payload.arr, payload.offset, payload.length);

                    payload.length = len;

                    //store packet length
                    header.arr[StunConnector.directoryHeaderLength - 2] = (byte)((len >> 8) & 255);
                    header.arr[StunConnector.directoryHeaderLength - 1] = (byte)(len & 255);

                    header.length = StunConnector.directoryHeaderLength;

                    // With the header placed in front of the body, a single write sends header and
                    // body together.
                    payload.prepend(header);

                    socket.getOutputStream().write(payload.arr, payload.offset, payload.length);
                    socket.getOutputStream().flush();

                    Objects.toString(socket);
                    Logger.logDetail(new Object[0]);

                    ByteArray response = new ByteArray(2000);
                    int retrieved = 0;

                    // A read may return fewer bytes than asked for, so this loops until the whole
                    // header has arrived; -1 means the peer closed the connection.
                    while (retrieved < StunConnector.directoryHeaderLength) {
                        int count = socket.getInputStream().read(response.arr, retrieved, StunConnector.directoryHeaderLength - retrieved);
                        if (count < 0)
                            throw new IOException("Connection closed");
                        retrieved += count;
                    }

                    //obtain stored packet length
                    len = ((response.arr[StunConnector.directoryHeaderLength - 2] & 255) << 8) | (response.arr[StunConnector.directoryHeaderLength - 1] & 255);

                    // Two bytes can give a length up to 65535, but the buffer holds 2000. A header
                    // reading 0x07 0xD1, which is 2001, fails here before any body is read.
                    if (len > response.arr.length)
                        throw new IOException("Packet length " + len + " exceeds buffer");

                    // The body is then read from index 0 over the header bytes, which are no
                    // longer needed once len is known.
                    response.reset();

                    int received = 0;

                    while (received < len) {
                        int count = socket.getInputStream().read(response.arr, received, len - received);
                        if (count < 0)
                            throw new IOException("Connection closed");
                        received += count;
                    }

                    // The body is decoded in place; decode returns the decoded length.
                    response.length = AppUtil.decode(response.arr, 0, len);

                    ((StunConnector)this.owner).parseStunResponse(response.arr, received, this.type, "TCP: " + socket);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs on success and on failure, so once the socket exists it is closed on
                    // every path.
                    if (socket != null && !socket.isClosed())
                        try {
                            socket.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                }
                return;
            }
            case 2: { //TCP
                ByteArray payload = (ByteArray)this.payload;
                try {
                    Socket socket = new Socket();
                    this.handle = socket;
                    // The connect times out after 10 s and each read after 5 s. The frame matches
                    // mode 1 except that the body is sent unencoded.
                    socket.connect((InetSocketAddress)this.ref, 10000);

                    socket.setTcpNoDelay(true);
                    socket.setSoTimeout(5000);

                    ByteArray buffer = new ByteArray(StunConnector.directoryHeaderLength);

                    byte[] connectBytes = StunConnector.getConnectBytes();

                    System.arraycopy(connectBytes, 0, buffer.arr, 0, connectBytes.length);

                    for (int i = connectBytes.length; i < StunConnector.directoryHeaderLength - 2; i++)
                        buffer.arr[i] = (byte)(RandomUtil.nextInt() & 0xFF);

                    // The length must be taken before prepend, because after prepend
                    // payload.length also counts the header.
                    buffer.arr[StunConnector.directoryHeaderLength - 2] = (byte)(payload.length >> 8 & 255);
                    buffer.arr[StunConnector.directoryHeaderLength - 1] = (byte)(payload.length & 255);

                    buffer.length = StunConnector.directoryHeaderLength;

                    payload.prepend(buffer);
                    socket.getOutputStream().write(payload.arr, payload.offset, payload.length);
                    socket.getOutputStream().flush();

                    buffer = new ByteArray(2000);
                    len = 0;

                    // Loops until the full header has arrived, because a single read may return
                    // only part of it.
                    while (len < StunConnector.directoryHeaderLength) {
                        int count = socket.getInputStream().read(buffer.arr, len, StunConnector.directoryHeaderLength - len);
                        if (count < 0)
                            throw new IOException("Connection closed");
                        len += count;
                    }

                    int packetLen = ((buffer.arr[StunConnector.directoryHeaderLength - 2] & 255) << 8) | (buffer.arr[StunConnector.directoryHeaderLength - 1] & 255);

                    // This rejects a declared body longer than the 2000-byte buffer before
                    // anything is read into it.
                    if (packetLen > buffer.arr.length)
                        throw new IOException("Packet length " + packetLen + " exceeds buffer");

                    buffer.reset();

                    int received = 0;

                    while (received < packetLen) {
                        int count = socket.getInputStream().read(buffer.arr, received, packetLen - received);
                        if (count < 0)
                            throw new IOException("Connection closed");
                        received += count;
                    }

                    buffer.length = packetLen;

                    ((StunConnector)this.owner).parseStunResponse(buffer.arr, received, this.type, "TCP: " + socket.getRemoteSocketAddress());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 3: { //TLS
                ByteArray payload = (ByteArray)this.payload;
                try {
                    // The HandshakeClient writes the payload once, and a single record of up to
                    // 2000 bytes is taken as the reply.
                    this.handle = new HandshakeClient();
                    ((HandshakeClient)this.handle).connect((InetSocketAddress)this.ref);
                    ((HandshakeClient)this.handle).write(payload.arr, payload.offset, payload.length);

                    responseBytes = new ByteArray(2000);

                    len = ((HandshakeClient)this.handle).readRecord(responseBytes.arr);

                    ((StunConnector)this.owner).parseStunResponse(responseBytes.arr, len, this.type, "TLS: " + ((HandshakeClient)this.handle).socket.getRemoteSocketAddress());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            default: { //ip info
                // In this branch handle holds the URL string and ref holds the connection it
                // opens.
                String address = (String)this.handle;
                NetworkCarrierChecker carrierChecker = (NetworkCarrierChecker)this.owner;

                try {
                    this.ref = (HttpURLConnection)
                            new URL(address).openConnection();

                    ((HttpURLConnection)this.ref).setRequestProperty("Content-Type", "application/json");
                    ((HttpURLConnection)this.ref).setRequestProperty("Accept", "application/json");
                    ((HttpURLConnection)this.ref).setRequestMethod("GET");

                    ((HttpURLConnection)this.ref).setConnectTimeout(1000);
                    ((HttpURLConnection)this.ref).setReadTimeout(3000);

                    // getResponseCode sends the request. Only a 200 body is read; any other status
                    // is just logged.
                    if (((HttpURLConnection)this.ref).getResponseCode() == 200) {
                        this.payload = new BufferedInputStream(((HttpURLConnection)this.ref).getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader((BufferedInputStream)this.payload));

                        String responseText = "";
                        String responseLine;

                        // Lines are joined without separators, so line breaks in the body are
                        // dropped.
                        while ((responseLine = reader.readLine()) != null) {
                            responseText = responseText + responseLine;
                        }

                        reader.close();
                        ((BufferedInputStream)this.payload).close();

                        // The raw body is stored even if JSON parsing fails below. type must be a
                        // valid index into ispNames.
                        carrierChecker.ispNames[this.type] = responseText;
                        // Every successful fetch adds a flat 100, whatever the body size.
                        carrierChecker.dataUsage += 100;
                        try {
                            JSONObject json = new JSONObject(responseText);

                            // When a body has both fields, "query" wins over "ip". When it has
                            // neither, the cached value stays as it was.
                            if (json.has("query")) {
                                NetworkCarrierChecker.cachedResponse = json.getString("query");
                                Logger.logResult(new Object[]{NetworkCarrierChecker.cachedResponse});
                            }
                            else if (json.has("ip")) {
                                NetworkCarrierChecker.cachedResponse = json.getString("ip");
                                Logger.logResult(new Object[]{NetworkCarrierChecker.cachedResponse});
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        Logger.log(new Object[0]);
                    }
                }
                catch (Exception e) {
                    // A failure to connect or read stores nothing and is only reported through
                    // logFailure.
                    LoggerHolder.logFailure();
                }
            }
        }
    }
}

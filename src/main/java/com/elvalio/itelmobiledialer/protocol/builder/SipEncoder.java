package com.elvalio.itelmobiledialer.protocol.builder;

import java.io.IOException;
import java.net.Socket;

/**
 * The SSH-style stream transport's message encoding (SipStreamTransport mode 1). Its algorithm is
 * not in the tree, so this transport cannot carry messages: every member refuses.
 */
public final class SipEncoder {
    public int encode(byte[] data, int offset, int length) throws IOException {
        throw new IOException("SSH stream encoding not available");
    }

    public void configure(Socket socket) throws IOException {
        throw new IOException("SSH stream encoding not available");
    }

    /** The "505" media framing (ReceiverThread): not in the tree either, so it refuses too. */
    public int readFrame(java.io.InputStream in, byte[] buffer, int offset) throws IOException {
        throw new IOException("\"505\" framing not available");
    }

    public int readMessage(java.io.InputStream in, byte[] buffer, int offset) throws IOException {
        throw new IOException("SSH stream encoding not available");
    }
}

package com.elvalio.itelmobiledialer.protocol.builder;

import java.io.IOException;
import java.io.InputStream;

/**
 * The "504" signalling extension's stream framing. Its format is not in the tree, so that
 * extension cannot carry messages: both members refuse.
 */
public final class ByteFrameReader {
    public static int readFrame(InputStream in, byte[] buffer) throws IOException {
        throw new IOException("\"504\" framing not available");
    }

    public static int frame(byte[] data, int length) throws IOException {
        throw new IOException("\"504\" framing not available");
    }
}

package entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import stream.EmptyStreams;

import support.ServerEntry;

public final class StreamEntity extends AbstractEntity {
    public long contentLength;
    public InputStream inputStream;

    @Override
    public final boolean isRepeatable() {
        // The stream can be read only once.
        return false;
    }

    @Override
    public final long getContentLength() {
        return contentLength;
    }

    @Override
    public final boolean isStreaming() {
        // EmptyStreams.EMPTY counts as no live stream.
        return inputStream != null && inputStream != EmptyStreams.EMPTY;
    }

    @Override
    public final InputStream getContent() {
        // Fails when no stream was set.
        ServerEntry.check("Content has not been provided", inputStream != null);
        return inputStream;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        InputStream content = getContent();
        try {
            byte[] bArr = new byte[4096];
            while (true) {
                int read = content.read(bArr);
                if (read != -1) {
                    outputStream.write(bArr, 0, read);
                } else {
                    return;
                }
            }
        } finally {
            content.close();
        }
    }
}

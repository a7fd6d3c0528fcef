package app.io.source;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

import java.io.IOException;

/**
 * endOfInput runs exactly once: at the first -1 read, or on close if input was not yet exhausted.
 */
public final class EofTrackingSource extends ForwardingSource {
	public boolean exhausted;
	public boolean closed;
	// What to do once the body is complete (okhttp's exchange is internal, so the owner passes it in).
	public final Runnable endOfInput;

	public EofTrackingSource(Source source, Runnable endOfInput) {
		super(source);
		this.endOfInput = endOfInput;
	}

	public final void endOfInput() {
		endOfInput.run();
	}

	@Override
	public final void close() {

		// A second close does nothing.
		if (closed) return;
		if (!exhausted) endOfInput();

		closed=true;
	}

	@Override
	public final long read(Buffer sink, long byteCount) throws IOException {
		if (closed) throw new IllegalStateException("closed");

		// After end of input, every read returns -1 without touching the upstream source.
		if (exhausted) return -1;

		long read = super.read(sink, byteCount);
		if (read == -1) {
			exhausted = true;
			endOfInput();
			return -1;
		}
		return read;
	}
}

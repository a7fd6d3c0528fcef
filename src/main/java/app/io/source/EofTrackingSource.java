package app.io.source;

import app.support.StreamOwner;

import okio.f_2;

/**
 * endOfInput runs exactly once: at the first -1 read, or on close if input was not yet exhausted.
 */
public final class EofTrackingSource extends ForwardingSource {
	public boolean exhausted;

	public EofTrackingSource(StreamOwner source) {
		super(source);
	}

	@Override
	public final void close() {

		// A second close does nothing.
		if (closed) return;
		if (!exhausted) endOfInput();

		closed=true;
	}

	@Override
	public final long read(long byteCount, f_2 sink) {
		if (closed) throw new IllegalStateException("closed");

		// After end of input, every read returns -1 without touching the upstream source.
		if (exhausted) return -1;

		// always reads in chunks of 8192 bytes
		long read = super.read(8192, sink);
		if (read == -1) {
			exhausted = true;
			endOfInput();
			return -1;
		}
		return read;
	}
}

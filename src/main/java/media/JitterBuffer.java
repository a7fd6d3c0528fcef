package media;

/** Built once per provider (SipServiceTask); the call path uses app.media's jitter queue. */
public final class JitterBuffer {
    public final int size;
    public final boolean video;

    public JitterBuffer(int size, boolean video) {
        this.size = size;
        this.video = video;
    }
}

package app.http.message;

/**
 * Marks that a request's entity has been read once (BufferedEntity mode 1 sets it).
 */
public final class ConsumeTrackingStream {
    public boolean consumed;
}

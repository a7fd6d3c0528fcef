package app.dns;

/** The social-bypass signalling path's state: a media packet has come in on it. */
public final class SocialBypassTransport {
    public static volatile boolean bypassActive;
}

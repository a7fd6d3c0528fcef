package app.media;

/** While enabled, the player drops incoming frames instead of playing them. */
public final class PlaybackSuppressor {
    public static volatile boolean enabled;
}

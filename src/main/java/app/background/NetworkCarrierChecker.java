package app.background;

/** The carrier check (written by the engine's owner); here only what reset uses. */
public class NetworkCarrierChecker {
    /** The index of a network kind in the per-network cache names; 0 (none found) has no suffix. */
    public static int toSignalIndex(int networkState) {
        return networkState;
    }
}

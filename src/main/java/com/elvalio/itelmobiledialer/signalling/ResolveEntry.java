/*
 * Immutable queued sync item holding a type and content; ProviderSyncThread queues it.
 */
package com.elvalio.itelmobiledialer.signalling;

public final class ResolveEntry {
    public final int type;
    public final String content;

    public ResolveEntry(int type, String content) {
        this.type = type;
        this.content = content;
    }
}

package com.elvalio.itelmobiledialer.protocol.builder;

/** Built once per provider (SipServiceTask): 0 request, 1 reply; nothing in the app reads it yet. */
public final class OptionsRequestBuilder {
    public final int kind;

    public OptionsRequestBuilder(int kind) {
        this.kind = kind;
    }
}

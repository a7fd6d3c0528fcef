package com.elvalio.itelmobiledialer.protocol.builder;

/** Built once per provider (SipServiceTask); nothing in the app reads it yet. */
public final class ByeRequestBuilder {
}

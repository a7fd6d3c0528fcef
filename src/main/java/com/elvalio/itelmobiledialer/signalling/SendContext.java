package com.elvalio.itelmobiledialer.signalling;

import app.db.TransactionRecord;

import com.elvalio.itelmobiledialer.util.ByteArray;

public final class SendContext {
	 public TransactionRecord record;
	 public volatile int pendingAck;
	 public ByteArray buffer;
	 public SIPProvider provider;
}

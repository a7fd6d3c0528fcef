/*
 * Holds one SMS send's log record, count of unanswered sends, and the provider used.
 */
package com.elvalio.itelmobiledialer.signalling;

import app.db.SmsLogRecord;

import com.elvalio.itelmobiledialer.util.ByteArray;

public final class SendContext {
	 public SmsLogRecord record;
	 public volatile int pendingAck;
	 public ByteArray buffer;
	 public SIPProvider provider;
}

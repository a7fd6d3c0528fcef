package app.db;

/**
 * One transaction, with transactionId held as text.
 */
public final class SmsLogRecord {

    public String transactionId;

    public String number;

    public long date;

    public short status;

}

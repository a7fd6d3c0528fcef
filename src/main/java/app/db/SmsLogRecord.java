package app.db;

/**
 * One sms_log row: the other party's number, the message text, its date and type.
 */
public final class SmsLogRecord {

    public String number;

    public String content;

    public long date;

    public short type;

}

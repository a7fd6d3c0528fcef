package app.db;

/**
 * One message. deliveryStatus starts at 100, while messageType and notification start at 0.
 */
public final class MessageRecord {

    public String callerId;

    public String number;
    public String groupId;
    public long date;

    public String content;

    public String text;

    public short messageType = 0;

    public short notification = 0;

    public short deliveryStatus = 100;


}

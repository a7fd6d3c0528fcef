package app.db;

/**
 * One message. priority starts at 100, while deliveryStatus and notification start at 0.
 */
public final class MessageRecord {

    public String callerId;

    public String number;

    public String groupId;
    public long date;

    public String content;

    public String name;

    public short deliveryStatus = 0;

    public short notification = 0;

    public short priority = 100;


}

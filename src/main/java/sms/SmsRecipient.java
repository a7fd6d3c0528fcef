package sms;

/**
 * One SMS recipient: contact name (may be "") and digits-only number.
 */
public final class SmsRecipient {
    public final String name;
    public final String number;

    public SmsRecipient(String name, String number) {
        this.name = name;
        this.number = number;
    }
}

package androidx.appcompat.widget;

/** The transfer being prepared (all text; transactionNumber holds an account or transaction number). */
public final class TransferDetails {
    public Object countryId = "";
    public Object transactionType = "";
    public Object accountType = "";
    public Object transactionNumber = "";
    public Object amount = "";
    public Object notificationNumber = "";
}

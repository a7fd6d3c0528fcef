package androidx.appcompat.widget;

/**
 * The transfer being prepared: a country id, b transaction type, c account type, d account or
 * transaction number, e amount, f notification number (all text).
 */
public final class TransferDetails {
    public Object a = "";
    public Object b = "";
    public Object c = "";
    public Object d = "";
    public Object e = "";
    public Object f = "";
}

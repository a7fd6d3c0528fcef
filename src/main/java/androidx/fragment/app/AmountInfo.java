package androidx.fragment.app;

/** The amount (quote) answer: b result code, c message, d total cost, e SMS cost. */
public final class AmountInfo {
    public final int a;
    public Object b = "";
    public Object c = "";
    public Object d = "";
    public Object e = "";

    public AmountInfo(int kind) {
        this.a = kind;
    }
}

package androidx.fragment.app;

/** The amount (quote) answer: b result code, c message, d total cost, e SMS cost. */
public final class h_2 {
    public final int a;
    public Object b = "";
    public Object c = "";
    public Object d = "";
    public Object e = "";

    public h_2(int kind) {
        this.a = kind;
    }
}

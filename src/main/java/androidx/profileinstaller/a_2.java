package androidx.profileinstaller;

public final class a_2 implements Runnable {

    public final b_2 b;
    public final int c;
    public final Object d;

    public a_2(b_2 owner, int code, Object payload) {
        this.b = owner;
        this.c = code;
        this.d = payload;
    }

    @Override
    public final void run() {
        ((e_2) b.c).n(c, d);
    }
}

package androidx.profileinstaller;

public final class DiagnosticsResultRunnable implements Runnable {

    public final MoneyTransferConnection b;
    public final int c;
    public final Object d;

    public DiagnosticsResultRunnable(MoneyTransferConnection owner, int code, Object payload) {
        this.b = owner;
        this.c = code;
        this.d = payload;
    }

    @Override
    public final void run() {
        ((InstallDiagnostics) b.c).n(c, d);
    }
}

/*
 * Carries a result code and payload to the owning connection's activity, which must implement
 * InstallDiagnostics. MoneyTransferConnection.postResult queues it on the executor held in its
 * socket field.
 */
package androidx.profileinstaller;

public final class DiagnosticsResultRunnable implements Runnable {

    public final MoneyTransferConnection owner;
    public final int code;
    public final Object payload;

    public DiagnosticsResultRunnable(MoneyTransferConnection owner, int code, Object payload) {
        this.owner = owner;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        ((InstallDiagnostics) owner.activity).onResultReceived(code, payload);
    }
}

/*
 * Callbacks that the activity held by MoneyTransferConnection must implement.
 */
package androidx.profileinstaller;

public interface InstallDiagnostics {

    void onResultReceived(int code, Object mesg);

    void onProfileCompressed();
}

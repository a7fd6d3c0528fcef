package androidx.profileinstaller;

public interface InstallDiagnostics {

    void n(int code, Object mesg);

    void k();
}

package androidx.profileinstaller;

public interface e_2 {

    void n(int code, Object mesg);

    void k();
}

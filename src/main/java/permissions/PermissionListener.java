package permissions;

/** Result of one runtime-permission request. */
public interface PermissionListener {
    void onGranted();

    void onDenied();
}

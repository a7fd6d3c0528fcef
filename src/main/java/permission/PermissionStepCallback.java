package permission;

/** The accept and decline answers of one start-up permission explanation step. */
public interface PermissionStepCallback {
    void accept();

    void decline();
}

package unnamed;

/**
 * The screen-side hooks of the plugin screens: fatal errors and granted permissions.
 */
public interface ActivityHost
{
    void showErrorDialogAndExit(int msgId);

    void showErrorDialogAndExit(String msg);

    void onPermissionSuccess();
}

package unnamed;

/**
 * The reset-password screen as its presenter reports to it (on the UI thread).
 */
public interface IResetPwdView {
    void onResetSuccess();

    void onResetFailed(int code, String message);
}

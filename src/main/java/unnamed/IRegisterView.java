package unnamed;

/**
 * The register screen as its presenter reports to it (on the UI thread).
 */
public interface IRegisterView {
    void onRegisterSuccess();

    void onRegisterFailed(int code, String message);
}

package unnamed;

/**
 * Start-up steps the launcher screen asks for: the remote config, then the automatic sign-in.
 */
public interface IWelcomePresenter {
    void fetchConfig(int channelId);

    void checkAutoLogin();
}

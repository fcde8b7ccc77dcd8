package unnamed;

/**
 * Server login of the login screen, one method per channel; the result goes to the screen's
 * AuthListener (onLoginSuccess, onError, onFailure).
 */
public interface LoginPresenter {

    void loginWithAccount(String account, String password, String captchaData);

    void loginWithGoogle(String idToken, String token);

    void loginWithFacebook(String userId, String nickname, String avatarUrl, String accessToken, String idToken);

    void loginWithDouyin(String code, String grantedPermissions);

    void loginWithHuawei(String code);

    void loginWithQq(String openId, String accessToken);

    void loginWithWechatCode(String code);

    void loginWithOther();
}

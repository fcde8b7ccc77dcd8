package unnamed;

import java.util.Map;

/**
 * Listener of the login screen: the channel authorization (tokens such as WEIXIN_LOGIN_CODE,
 * QQ_OPEN_ID or KAI1/KPD1/KCPC1, handed on to the server login) and the server login result. It
 * is handed to AccountManager.login as the LoginCallback of the channel, whose success and
 * failure arrive as onAuthResult and onError.
 */
public interface AuthListener extends LoginCallback {

    void onAuthResult(int platform, Map<String, Object> result);

    void onLoginSuccess(int platform, UserProfile profile);

    void onFailure(int platform, String message);

    void onError(int platform, int code, String message);

    @Override
    default void onSuccess(int loginType, Map userInfo) {
        onAuthResult(loginType, userInfo);
    }

    @Override
    default void onFailed(int loginType, int code, String message) {
        onError(loginType, code, message);
    }
}

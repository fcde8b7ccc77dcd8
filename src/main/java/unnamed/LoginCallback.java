package unnamed;

import java.util.Map;

/**
 * Result of a sign-in through any login type (see AccountManager.login).
 */
public interface LoginCallback {
    void onSuccess(int loginType, Map userInfo);

    void onFailed(int loginType, int code, String message);
}

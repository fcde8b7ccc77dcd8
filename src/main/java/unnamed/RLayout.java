package unnamed;

/**
 * The app's R.layout resources under the names its callers use (aliases of aapt's R).
 */
public abstract class RLayout {
    public static int activity_unify_account_profile = R.layout.activity_unify_account_profile;
    public static int activity_unify_kefu = R.layout.activity_unify_kefu;
    public static int activity_unify_login = R.layout.activity_unify_login;
}

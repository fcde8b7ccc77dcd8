/*
 * Each field copies an R.id value into a static int when the class is initialised. The fields are
 * not final, so they are not compile-time constants: they cannot serve as switch case labels, and
 * an assignment elsewhere would change the id every later reader sees.
 */
package unnamed;

/**
 * The app's R.id resources under the names its callers use (aliases of aapt's R).
 */
public abstract class RId {
    /**
     * Names match the R.id names one to one, so a renamed view id needs the matching line changed
     * here.
     */
    public static int bt_delete_account = R.id.bt_delete_account;
    public static int bt_kf = R.id.bt_kf;
    public static int bt_l = R.id.bt_l;
    public static int bt_logout = R.id.bt_logout;
    public static int bt_reset_pwd = R.id.bt_reset_pwd;
    public static int cb_a = R.id.cb_a;
    public static int cv_l = R.id.cv_l;
    public static int et_ai = R.id.et_ai;
    public static int et_pd = R.id.et_pd;
    public static int ib_fb = R.id.ib_fb;
    public static int ib_fix = R.id.ib_fix;
    public static int ib_gg = R.id.ib_gg;
    public static int ib_hw = R.id.ib_hw;
    public static int ib_qq = R.id.ib_qq;
    public static int ib_we = R.id.ib_we;
    public static int iv_avatar = R.id.iv_avatar;
    public static int ll_0 = R.id.ll_0;
    public static int ll_1 = R.id.ll_1;
    public static int ll_a = R.id.ll_a;
    public static int ll_container = R.id.ll_container;
    public static int tv_ar = R.id.tv_ar;
    public static int tv_fp = R.id.tv_fp;
    public static int tv_id = R.id.tv_id;
    public static int tv_name = R.id.tv_name;
    public static int tv_privacy_policy = R.id.tv_privacy_policy;
    public static int tv_ra = R.id.tv_ra;
    public static int tv_user_agreement = R.id.tv_user_agreement;
}

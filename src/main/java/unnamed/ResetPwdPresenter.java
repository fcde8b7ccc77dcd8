package unnamed;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password on the server with the code it mailed; the user then logs in with it.
 */
public class ResetPwdPresenter implements IResetPwdPresenter {
    public final BaseApp app;
    public final IResetPwdView view;

    public ResetPwdPresenter(BaseApp app, IResetPwdView view) {
        this.app = app;
        this.view = view;
    }

    @Override
    public void resetPassword(String account, String password, String captchaJson) {
        Map<String, Object> params = new HashMap<>(JSON.parseObject(captchaJson));
        params.put("account", account);
        params.put("password", password);
        LoginPresenterImpl.request(app, "/api/app/account/password/reset", params, (success, fdata) -> {
            if (success) {
                view.onResetSuccess();
            } else {
                view.onResetFailed(fdata.getIntValue("status"), fdata.getString("msg"));
            }
        });
    }
}

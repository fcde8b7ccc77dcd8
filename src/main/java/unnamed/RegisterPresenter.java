/*
 * Sends a registration request built from the captcha JSON plus the account and password, and
 * tells the view whether it succeeded.
 */
package unnamed;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the account on the server with the code it mailed; the new user then logs in.
 */
public class RegisterPresenter implements IRegisterPresenter {
    public final BaseApp app;
    public final IRegisterView view;

    public RegisterPresenter(BaseApp app, IRegisterView view) {
        this.app = app;
        this.view = view;
    }

    @Override
    public void register(String account, String password, String captchaJson) {
        // The captcha fields are copied first, so the account and password set after them replace
        // any keys of the same name.
        Map<String, Object> params = new HashMap<>(JSON.parseObject(captchaJson));
        params.put("account", account);
        params.put("password", password);
        LoginPresenterImpl.request(app, "/api/app/account/register", params, (success, fdata) -> {
            if (success) {
                view.onRegisterSuccess();
            } else {
                view.onRegisterFailed(fdata.getIntValue("status"), fdata.getString("msg"));
            }
        });
    }
}

/*
 * Sign-in screen that offers account/password login and several third-party channels, each shown
 * only when AccountManager reports its plugin id. Every button first requires the agreement box to
 * be checked. It then asks AccountManager.login for that id, passing this activity as listener.
 * onAuthResult hands the returned map to the matching LoginPresenter method, and results come back
 * through onLoginSuccess, onFailure or onError, which hide the progress dialog. Account login adds
 * a captcha step before AccountManager.login, and on success the entered credentials are saved.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.garrolix.libs.android.common.widgets.ClearEditText;
import com.garrolix.libs.android.plugins.activity.AdWebViewActivity;
import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.AppUtils;
import unnamed.AuthListener;
import unnamed.KeyboardUtils;
import unnamed.LoginCallback;
import unnamed.LoginPresenter;
import unnamed.LoginPresenterImpl;
import unnamed.R2;
import unnamed.RId;
import unnamed.RLayout;
import unnamed.StringUtils;
import unnamed.UserProfile;
import unnamed.ViewUtils;

public class UnifyLoginActivity extends BaseActivity implements LoginCallback, AuthListener {

    public View accountLoginGroup = null;
    public ClearEditText accountInput = null;
    public ClearEditText passwordInput = null;
    public View loginButton = null;
    public View wechatButton = null;
    public View qqButton = null;
    public View douyinButton = null;
    public View huaweiButton = null;
    public View googleButton = null;
    public View facebookButton = null;
    public View otherLoginButton = null;
    public View registerButton = null;
    public View resetPwdButton = null;
    public View agreementView = null;
    public AppCompatCheckBox agreementCheckBox = null;
    public TextView userAgreementLink = null;
    public TextView privacyPolicyLink = null;
    public TextView accountReasonLink = null;

    /**
     * Created at the end of onActivityCreated and used only in onAuthResult, so no auth result can
     * be handled before setup completes.
     */
    public LoginPresenter loginPresenter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(RLayout.activity_unify_login);

        initToolbar();
        setTitle(R2.login_title);

        accountLoginGroup = getView(RId.cv_l);
        accountInput = getView(RId.et_ai);
        passwordInput = getView(RId.et_pd);
        loginButton = getView(RId.bt_l);
        wechatButton = getView(RId.ib_we);
        qqButton = getView(RId.ib_qq);
        douyinButton = getView(RId.ll_1);
        huaweiButton = getView(RId.ib_hw);
        googleButton = getView(RId.ib_gg);
        facebookButton = getView(RId.ib_fb);
        otherLoginButton = getView(RId.ll_0);
        registerButton = getView(RId.tv_ra);
        resetPwdButton = getView(RId.tv_fp);
        accountReasonLink = getView(RId.tv_ar);

        registerButton.setOnClickListener(this::onRegisterClick);
        resetPwdButton.setOnClickListener(this::onResetPwdClick);
        accountReasonLink.setOnClickListener(this::onAccountReasonClick);

        agreementView = getView(RId.ll_a);
        agreementCheckBox = getView(RId.cb_a);
        userAgreementLink = getView(RId.tv_user_agreement);
        privacyPolicyLink = getView(RId.tv_privacy_policy);
        userAgreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementLink.setOnClickListener(this::onUserAgreementClick);
        privacyPolicyLink.setOnClickListener(this::onPrivacyClick);

        // Everything starts hidden, and the checks below reveal only the controls whose plugin is
        // present, so an app without a plugin never shows its button.
        accountLoginGroup.setVisibility(View.GONE);
        accountInput.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        resetPwdButton.setVisibility(View.GONE);
        wechatButton.setVisibility(View.GONE);
        qqButton.setVisibility(View.GONE);
        douyinButton.setVisibility(View.GONE);
        huaweiButton.setVisibility(View.GONE);
        googleButton.setVisibility(View.GONE);
        facebookButton.setVisibility(View.GONE);
        otherLoginButton.setVisibility(View.GONE);

        // The reason link stays visible only when the "account_reason" extra has text;
        // onAccountReasonClick shows that same text.
        if (StringUtils.isEmpty(app.getExtras().getString("account_reason"))) {
            accountReasonLink.setVisibility(View.GONE);
        }

        // Each plugin id checked here is also the channel id that the button's handler passes to
        // login and that onAuthResult switches on. Id 6 is the account/password flow, tied to the
        // KAI1/KPD1/KCPC1 keys.
        if (AccountManager.getInstance().hasPlugin(6)) {
            accountLoginGroup.setVisibility(View.VISIBLE);
            accountInput.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            resetPwdButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(this::onLoginClick);

            // Fills in the saved username only when the field is empty, so text already in the
            // field is not overwritten.
            if (StringUtils.isEmpty(accountInput.getText().toString())) {
                String username = AccountManager.getInstance().getSavedUsername(getApp());
                accountInput.setText(username);
            }
        }
        if (AccountManager.getInstance().hasPlugin(1)) {
            wechatButton.setVisibility(View.VISIBLE);
            wechatButton.setOnClickListener(this::onWechatClick);
        }
        if (AccountManager.getInstance().hasPlugin(2)) {
            qqButton.setVisibility(View.VISIBLE);
            qqButton.setOnClickListener(this::onQqClick);
        }
        if (AccountManager.getInstance().hasPlugin(7)) {
            douyinButton.setVisibility(View.VISIBLE);
            douyinButton.setOnClickListener(this::onDouyinClick);
        }
        if (AccountManager.getInstance().hasPlugin(10)) {
            huaweiButton.setVisibility(View.VISIBLE);
            huaweiButton.setOnClickListener(this::onHuaweiClick);
        }
        if (AccountManager.getInstance().hasPlugin(4)) {
            googleButton.setVisibility(View.VISIBLE);
            googleButton.setOnClickListener(this::onGoogleClick);
        }
        if (AccountManager.getInstance().hasPlugin(5)) {
            facebookButton.setVisibility(View.VISIBLE);
            facebookButton.setOnClickListener(this::onFacebookClick);
        }
        if (AccountManager.getInstance().hasPlugin(9)) {
            otherLoginButton.setVisibility(View.VISIBLE);
            otherLoginButton.setOnClickListener(this::onOtherLoginClick);
        }

        loginPresenter = new LoginPresenterImpl(getApp(), this);
    }

    public final void onAccountReasonClick(View view) {
        String reason = app.getExtras().getString("account_reason");
        if (StringUtils.isNotEmpty(reason)) {
            alert(getString(R2.account_reason_title), reason, getString(R2.ok));
        }
    }

    public final void onOtherLoginClick(View view) {
        // checkAgreement returns true when the box is unchecked, so a true result stops the
        // handler after focus and keyboard are cleared.
        if (checkAgreement()) {
            clearInputFocus();
            return;
        }
        alert(R2.other_login_title, R2.other_login_message, R2.confirm, this::onOtherLoginConfirm, R2.cancel);
    }

    public final void onOtherLoginConfirm(DialogInterface dialog, int which) {
        showProgressDialog(R2.authorizing);
        // Channel 9 needs no parameters, and its case in onAuthResult reads nothing from the
        // returned map.
        AccountManager.getInstance().login(this, 9, new HashMap<>(), this);
    }

    public final void onRegisterClick(View view) {
        startActivity(new Intent(this, UnifyRegisterActivity.class));
    }

    public final void onResetPwdClick(View view) {
        startActivity(new Intent(this, UnifyResetPwdActivity.class));
    }

    public final void onWechatClick(View view) {
        if (checkAgreement()) {
            clearInputFocus();
            return;
        }
        Runnable callback = this::loginWithWechat;
        // When AppUtils asks for a tip, login waits for OK; Cancel drops the attempt without
        // starting a progress dialog.
        if (AppUtils.needWechatLoginTip(app)) {
            alert(R2.tips, R2.wechat_login_message, R2.ok, (d, w) -> callback.run(), R2.cancel);
        } else {
            callback.run();
        }
    }

    public final void loginWithWechat() {
        showProgressDialog(R2.authorizing);
        AccountManager.getInstance().login(this, 1, new HashMap<>(), this);
    }

    public final void onQqClick(View view) {
        if (checkAgreement()) {
            clearInputFocus();
            return;
        }
        showProgressDialog(R2.authorizing);
        AccountManager.getInstance().login(this, 2, new HashMap<>(), this);
    }

    public final void onDouyinClick(View view) {
        if (checkAgreement()) {
            clearInputFocus();
            return;
        }
        showProgressDialog(R2.authorizing);
        HashMap<String, Object> params = new HashMap<>();
        AccountManager.getInstance().login(this, 7, params, this);
    }

    public final void onHuaweiClick(View view) {
        if (checkAgreement()) {
            clearInputFocus();
            return;
        }
        showProgressDialog(R2.authorizing);
        HashMap<String, Object> params = new HashMap<>();
        AccountManager.getInstance().login(this, 10, params, this);
    }

    public final void onFacebookClick(View view) {
        if (checkAgreement()) {
            clearInputFocus();
            return;
        }
        showProgressDialog(R2.authorizing);
        AccountManager.getInstance().login(this, 5, new HashMap<>(), this);
    }

    public final void onGoogleClick(View view) {
        if (checkAgreement()) {
            clearInputFocus();
            return;
        }
        showProgressDialog(R2.authorizing);
        AccountManager.getInstance().login(this, 4, new HashMap<>(), this);
    }

    public final void onLoginClick(View view) {
        if (checkAgreement()) {
            clearInputFocus();
            return;
        }
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected
        // with a shake and a warning.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (StringUtils.isEmpty(account)) {
            ViewUtils.shake(accountInput);
            toastWarning(R2.input_account);
            return;
        }
        if (StringUtils.isEmpty(password)) {
            ViewUtils.shake(passwordInput);
            toastWarning(R2.input_password);
            return;
        }
        // The captcha runs first; its result goes to onVerifyResult together with the values
        // captured here.
        AccountManager.getInstance().showCaptcha(getApp(), this, "login", (success, code) -> {
            onVerifyResult(account, password, success, code);
        });
    }

    public final void onVerifyResult(String account, String password, boolean success, String code) {
        // A successful check with a blank code is treated as a failure. For code "E12" the toast
        // gets "(E12)", and an empty code adds nothing.
        if (success && !StringUtils.isBlank(code)) {
            showProgressDialog(R2.authorizing);
            Map<String, Object> data = new HashMap<>();
            data.put("KAI1", account);
            data.put("KPD1", password);
            data.put("KCPC1", code);
            // The map keys written here are the ones case 6 in onAuthResult reads back.
            AccountManager.getInstance().login(this, 6, data, this);
        } else {
            String codeMessage = StringUtils.isEmpty(code) ? "" : "("+code+")";
            toastError(getString(R2.verify_failed, codeMessage));
        }
    }

    public final void onPrivacyClick(View view) {
        AdWebViewActivity.start(this, getApp().getPrivacyUrl());
    }

    public final void onUserAgreementClick(View view) {
        AdWebViewActivity.start(this, getApp().getTermsUrl());
    }

    /**
     * Returns true to signal stop: the box is unchecked, the user has been warned, and the
     * agreement row shakes.
     */
    public final boolean checkAgreement() {
        if (!agreementCheckBox.isChecked()) {
            toastWarning(R2.agree_terms_first);
            ViewUtils.shake(agreementView);
            return true;
        }
        return false;
    }

    public final void clearInputFocus() {
        accountInput.clearFocus();
        passwordInput.clearFocus();
        KeyboardUtils.hideKeyboard(accountInput);
        KeyboardUtils.hideKeyboard(passwordInput);
        // Moves focus onto the agreement row after both inputs lose it and the keyboard is hidden.
        agreementView.requestFocus();
    }

    public final void saveAccountInfo() {
        // Saves the raw field text at call time, not the trimmed values sent for login.
        AccountManager.getInstance().saveUsername(getApp(), accountInput.getText().toString());
        AccountManager.getInstance().savePassword(getApp(), passwordInput.getText().toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, every result is forwarded to AccountManager along with its
        // request and result codes.
        AccountManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onAuthResult(int channelId, Map accountData) {
        // The message is shown for every channel. The default branch hides it again because no
        // presenter call follows there.
        showProgressDialog(R2.logging_in);
        switch (channelId) {
            case 6: {
                // Each case reads the keys its channel's login flow put into the map; a missing
                // key reaches the presenter as null.
                String account = (String) accountData.get("KAI1");
                String password = (String) accountData.get("KPD1");
                String code = (String) accountData.get("KCPC1");
                loginPresenter.loginWithAccount(account, password, code);
            }
            break;
            case 4: {
                String idToken = (String) accountData.get("GA05");
                String token = (String) accountData.get("GA06");
                loginPresenter.loginWithGoogle(idToken, token);
            }
            break;
            case 5: {
                String userId = (String) accountData.get("FB01");
                String nickname = (String) accountData.get("FB02");
                String avatarUrl = (String) accountData.get("FB03");
                String idToken = (String) accountData.get("FB05");
                String accessToken = (String) accountData.get("FB04");
                loginPresenter.loginWithFacebook(userId, nickname, avatarUrl, accessToken, idToken);
            }
            break;
            case 7: {
                String code = (String) accountData.get("DOUYIN_AUTH_CODE");
                String grantedPermissions = (String) accountData.get("DOUYIN_GRANTED_PERMISSIONS");
                loginPresenter.loginWithDouyin(code, grantedPermissions);
            }
            break;
            case 10: {
                String hcapId = (String) accountData.get("HUAWEI_LOGIN_CODE");
                loginPresenter.loginWithHuawei(hcapId);
            }
            break;
            case 2: {
                String openid = (String) accountData.get("QQ_OPEN_ID");
                loginPresenter.loginWithQq(openid, (String) accountData.get("QQ_LOGIN_CODE"));
            }
            break;
            case 1: {
                String code = (String) accountData.get("WEIXIN_LOGIN_CODE");
                loginPresenter.loginWithWechatCode(code);
            }
            break;
            case 9: {
                loginPresenter.loginWithOther();
            }
            break;
            default: {
                // Any channel id without a case ends here with a generic error toast.
                toastError(R2.login_error);
                hideProgressDialog();
                break;
            }
        }
    }

    @Override
    public void onFailure(int channelId, String des) {
        // The description is appended after ": ", so "timeout" becomes ": timeout" inside the
        // failure message.
        toastError(getString(R2.login_failed, ": "+des));
        hideProgressDialog();
    }

    @Override
    public void onError(int channelId, int errorCode, String des) {
        // Code 2 adds the description on a new line when one exists, code 1 shows the generic
        // error, and code 7 shows the raw description. Any other code only hides the progress
        // dialog, with no toast.
        if (errorCode == 2) {
            toastError(getString(R2.login_failed, StringUtils.isEmpty(des) ? "" : "\r\n"+des));
        } else if (errorCode == 1) {
            toastError(R2.login_error);
        } else if (errorCode == 7) {
            toastError(des);
        }
        hideProgressDialog();
    }

    @Override
    public void onLoginSuccess(int channelId, UserProfile profile) {
        // Only the account/password channel saves credentials, and the save is posted to the UI
        // thread. Every success then hides the progress dialog, toasts and closes the screen.
        if (channelId == 6) runOnSafeUiThread(this::saveAccountInfo);
        hideProgressDialog();
        toastSuccess(R2.login_success);
        finish();
    }


}

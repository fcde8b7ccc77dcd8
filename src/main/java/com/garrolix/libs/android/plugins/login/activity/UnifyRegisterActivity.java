/*
 * Registration screen that collects an account, a password and a verification code once the user
 * has ticked the terms box. Sending a code takes two callbacks: AccountManager.showCaptcha runs
 * first, and when it yields a non-empty result, sendCaptcha follows; its reply starts a per-second
 * countdown on the send button. Submitting validates the fields, packs the code and channel into a
 * JSON string and calls the register presenter, which answers through onRegisterSuccess or
 * onRegisterFailed. Which of the email and SMS channels is offered depends on
 * AccountManager.canRegister, and the checked radio sets the type string sent with each request.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.alibaba.fastjson.JSON;
import com.garrolix.libs.android.common.widgets.ClearEditText;
import com.garrolix.libs.android.plugins.activity.AdWebViewActivity;
import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.AnimUtils;
import unnamed.IRegisterPresenter;
import unnamed.IRegisterView;
import unnamed.KeyboardUtils;
import unnamed.R;
import unnamed.R2;
import unnamed.RegisterPresenter;
import unnamed.StringUtils;

public class UnifyRegisterActivity extends BaseActivity implements IRegisterView
{
    public View containerView = null;
    public ClearEditText accountInput = null;
    public ClearEditText passwordInput = null;
    public ClearEditText captchaInput = null;
    public RadioGroup typeGroup = null;
    public RadioButton emailRadio = null;
    public RadioButton smsRadio = null;
    public View agreeLayout = null;
    public AppCompatCheckBox agreeCheckBox = null;
    public Button sendCodeButton = null;
    public Button registerButton = null;
    public View reasonView = null;
    public View resetPwdView = null;
    public TextView agreementView = null;
    public TextView privacyView = null;

    /**
     * Seconds left before another code may be requested; set to 60 or to the returned value in
     * onRegisterResult and lowered by tickCountdown.
     */
    public int countdown = 60;
    public IRegisterPresenter presenter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_unify_register);
        initToolbar();
        setTitle(R2.register);

        containerView = getView(R.id.full_form);
        accountInput = (ClearEditText) getView(R.id.il_account);
        passwordInput = (ClearEditText) getView(R.id.il_password);
        captchaInput = (ClearEditText) getView(R.id.il_captcha);
        typeGroup = (RadioGroup) getView(R.id.rg_type);
        emailRadio = (RadioButton) getView(R.id.rb_email);
        smsRadio = (RadioButton) getView(R.id.rb_sms);
        sendCodeButton = (Button) getView(R.id.btn_code);
        registerButton = (Button) getView(R.id.btn_register);
        reasonView = getView(R.id.tv_reason);
        resetPwdView = getView(R.id.tv_resetpwd);

        sendCodeButton.setOnClickListener(v -> onSendCodeClick(v));
        registerButton.setOnClickListener(v -> onRegisterClick(v));
        reasonView.setOnClickListener(v -> showReason(v));
        resetPwdView.setOnClickListener(v -> openResetPwd(v));
        // The reason link stays visible only when the app extras carry a non-blank account_reason,
        // which showReason displays.
        String reason = app.getExtras().getString("account_reason");
        if (StringUtils.isBlank(reason))
        {
            reasonView.setVisibility(View.GONE);
        }

        agreeLayout = getView(R.id.cll_agree);
        agreeCheckBox = (AppCompatCheckBox) getView(R.id.cb_agree);
        agreementView = (TextView) getView(R.id.tv_agreement);
        privacyView = (TextView) getView(R.id.tv_privacy);
        // setFlags replaces every paint flag with just the underline flag.
        agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementView.setOnClickListener(v -> openAgreement(v));
        privacyView.setOnClickListener(v -> openPrivacy(v));

        presenter = new RegisterPresenter(getApp(), this);

        // Both radios start hidden and unchecked, and the checks below reveal only the allowed
        // channels. The change listener is set before any setChecked call, so each check also
        // updates the hint.
        typeGroup.setVisibility(View.GONE);
        emailRadio.setVisibility(View.GONE);
        smsRadio.setVisibility(View.GONE);
        emailRadio.setChecked(false);
        smsRadio.setChecked(false);
        typeGroup.setOnCheckedChangeListener((group, checkId) -> onTypeChanged(group, checkId));

        int shownRadios = 0;
        AccountManager accountManager = AccountManager.getInstance();
        // canRegister(2) enables SMS and canRegister(1) enables email. When both pass, email is
        // checked last, which unchecks SMS within the group, so email becomes the default and its
        // hint is the one left showing.
        if (accountManager.canRegister(2))
        {
            accountInput.setHint(R2.hint_phone);
            smsRadio.setVisibility(View.VISIBLE);
            smsRadio.setChecked(true);
            shownRadios++;
        }

        if (accountManager.canRegister(1))
        {
            accountInput.setHint(R2.hint_email);
            emailRadio.setVisibility(View.VISIBLE);
            emailRadio.setChecked(true);
            shownRadios++;
        }

        // With one channel the group stays hidden but that radio remains checked, so
        // getCheckedRadioButtonId still yields a type. With no channel, type stays null and a
        // blank account only shakes, with no toast.
        if (shownRadios>1)
            typeGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the base class and then to AccountManager.
        AccountManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRegisterFailed(int code, String message)
    {
        hideProgressDialog();

        // register_failed is formatted twice: with an empty argument for the title, and with ': '
        // plus the server message for the body, so message busy gives ': busy' in the body.
        String title = getString(R2.register_failed, "");
        String content = getString(R2.register_failed, ": "+message);
        alert(title, content, getString(R2.close));
    }
    private void onTypeChanged(RadioGroup group, int checkId)
    {
        if (checkId == R.id.rb_email)
        {
            accountInput.setHint(R2.hint_email);
        }
        else if (checkId == R.id.rb_sms)
        {
            accountInput.setHint(R2.hint_phone);
        }
    }

    /**
     * Returns true when the box is unchecked, meaning the caller must stop; it also shows a
     * warning and shakes the agreement row.
     */
    private boolean checkAgreed()
    {
        if (!agreeCheckBox.isChecked())
        {
            toastWarning(R2.agree_terms_first);
            AnimUtils.shake(agreeLayout);
            return true;
        }
        return false;
    }

    private void showReason(View view)
    {
        String reason = app.getExtras().getString("account_reason");
        if (StringUtils.isNotBlank(reason))
        {
            String title = getString(R2.account_reason);
            alert(title, reason, getString(R2.ok));
        }
    }

    private void openAgreement(View view)
    {
        AdWebViewActivity.start(this, getApp().getTermsUrl());
    }

    private void openPrivacy(View view)
    {
        AdWebViewActivity.start(this, getApp().getPrivacyUrl());
    }

    private void openResetPwd(View view)
    {
        // This screen finishes before the reset screen starts; FLAG_ACTIVITY_CLEAR_TOP reuses an
        // existing reset screen in the task and drops the activities above it.
        finish();
        Intent intent = new Intent(this, UnifyResetPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void onSendCodeClick(View view)
    {
        // Agreement is checked before anything else; on refusal, focus leaves the inputs and the
        // keyboard is hidden.
        if (checkAgreed())
        {
            clearInputFocus();
            return;
        }

        String type = null;
        if (typeGroup.getCheckedRadioButtonId() == R.id.rb_email)
        {
            type = "EMAIL";
        }
        else if (typeGroup.getCheckedRadioButtonId() == R.id.rb_sms)
        {
            type = "SMS";
        }

        // For a blank account the toast text follows the checked channel, and with no channel
        // checked only the shake happens.
        String account = accountInput.getText().toString().trim();
        if (StringUtils.isBlank(account))
        {
            if ("EMAIL".equalsIgnoreCase(type))
            {
                toastError(R2.email_empty);
            }
            else if ("SMS".equalsIgnoreCase(type))
            {
                toastError(R2.phone_empty);
            }
            AnimUtils.shake(accountInput);
            return;
        }

        // Copied into an effectively final local because the lambda captures it, while type is
        // reassigned above.
        String finalType = type;
        // The captcha step for scene register must succeed before a code is sent; its string
        // result reaches onCodeSent.
        AccountManager.getInstance().showCaptcha(getApp(), this, "register", (success, res) -> onCodeSent(account, finalType, success, res));
    }

    public final void onCodeSent(String account, String type, boolean success, String message)
    {
        // The captcha result string is forwarded to sendCaptcha, so an empty one counts as failure
        // even when success is true.
        if (success && !StringUtils.isEmpty(message))
        {
            showProgressDialog(R2.sending_code);
            AccountManager.getInstance().sendCaptcha(getApp(), account, type, message, (ok, ret) -> onRegisterResult(ok, ret));
        }
        else
        {
            // A non-blank message is wrapped in parentheses before formatting, so closed becomes
            // (closed); a blank one becomes empty.
            message = StringUtils.isBlank(message) ? "" : ("("+message+")");
            String failMessage = getString(R2.send_code_failed, message);
            toastError(failMessage);
        }
    }

    private void onRegisterClick(View view)
    {
        if (checkAgreed())
        {
            clearInputFocus();
            return;
        }

        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String captcha = captchaInput.getText().toString().trim();

        // captchaData is the typed code, and captchaId is null. captchaType is added only after
        // validation passes, and the map then goes to the presenter as a JSON string.
        Map captchaMap = new HashMap();
        captchaMap.put("captchaId", null);
        captchaMap.put("captchaData", captcha);

        String type = null;
        if (typeGroup.getCheckedRadioButtonId() == R.id.rb_email)
        {
            type = "EMAIL";
        }
        else if (typeGroup.getCheckedRadioButtonId() == R.id.rb_sms)
        {
            type = "SMS";
        }

        // Fields are checked in the order account, password, code; only the first blank one is
        // shaken and reported, and nothing is sent.
        if (StringUtils.isBlank(account))
        {
            if ("EMAIL".equalsIgnoreCase(type))
            {
                toastError(R2.email_empty);
            }
            else if ("SMS".equalsIgnoreCase(type))
            {
                toastError(R2.phone_empty);
            }
            AnimUtils.shake(accountInput);
            return;
        }
        else if (StringUtils.isBlank(password))
        {
            AnimUtils.shake(passwordInput);
            toastWarning(R2.password_empty);
            return;
        }
        else if (StringUtils.isBlank(captcha))
        {
            AnimUtils.shake(captchaInput);
            toastWarning(R2.captcha_empty);
            return;
        }

        captchaMap.put("captchaType", type);
        showProgressDialog(R2.submitting);
        presenter.register(account, password, JSON.toJSONString(captchaMap));
    }

    @Override
    public void onRegisterSuccess()
    {
        hideProgressDialog();
        // The go_login button leads to onExitConfirm, which ends this screen, logs out and opens
        // the login screen.
        alert(R2.register_success, R2.register_success_tip, R2.go_login, (dialog, which) -> onExitConfirm(dialog, which));
    }

    public final void onExitConfirm(DialogInterface dialog, int which)
    {
        finish();
        AccountManager.getInstance().logout(getApp());
        AccountManager.getInstance().openLoginActivity(this);
    }

    /**
     * Handles the sendCaptcha reply. A non-null res is cast to Integer and used as the countdown
     * length; otherwise the countdown is 60. On failure, res is shown as text, or the generic
     * send_code_failed text if it is null.
     */
    public final void onRegisterResult(boolean success, Object res)
    {
        hideProgressDialog();
        if (success)
        {
            countdown = 60;
            if (res != null)
            {
                countdown = (Integer) res;
            }
            toastSuccess(R2.code_sent);
            runOnSafeUiThread(() -> tickCountdown());
        }
        else
        {
            toastError(res == null ? getString(R2.send_code_failed, "") : res.toString());
        }
    }

    /**
     * Each call lowers countdown by one and reposts itself after 1000 ms until it reaches 0. From
     * res 3 it shows 2s, then 1s, then restores the get_code label and re-enables the button two
     * seconds after the first tick. The button stays disabled while the count is above 0.
     */
    public final void tickCountdown()
    {
        countdown--;
        if (countdown <= 0)
        {
            sendCodeButton.setText(R2.get_code);
        }
        else
        {
            sendCodeButton.setText(countdown + "s");
            sendCodeButton.postDelayed(() -> tickCountdown(), 1000);
        }
        sendCodeButton.setEnabled(countdown <= 0);
    }

    private void clearInputFocus()
    {
        accountInput.clearFocus();
        passwordInput.clearFocus();
        captchaInput.clearFocus();
        KeyboardUtils.hideSoftInput(accountInput);
        KeyboardUtils.hideSoftInput(passwordInput);
        KeyboardUtils.hideSoftInput(captchaInput);
        // Focus moves to the agreement row so none of the inputs keeps it.
        agreeLayout.requestFocus();
    }
}

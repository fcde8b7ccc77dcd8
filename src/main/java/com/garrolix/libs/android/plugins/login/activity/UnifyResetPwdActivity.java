/*
 * Password reset screen with the same flow as registration but no terms box. The user picks email
 * or SMS, requests a code through AccountManager's captcha and send steps under scene resetpwd,
 * and submits account, new password and code to the reset presenter. A successful code send starts
 * a per-second countdown on the send button, and a confirmed reset logs out and opens the login
 * screen. The offered channels come from AccountManager.canRegister, and this layout's radio ids
 * end in 2, so every check must use rg_type2, rb_email2 and rb_sms2.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garrolix.libs.android.common.widgets.ClearEditText;
import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.AnimUtils;
import unnamed.IResetPwdPresenter;
import unnamed.IResetPwdView;
import unnamed.Logger;
import unnamed.R;
import unnamed.R2;
import unnamed.ResetPwdPresenter;
import unnamed.StringUtils;

public class UnifyResetPwdActivity extends BaseActivity implements IResetPwdView
{
    public static final Logger logger = Logger.getLogger(UnifyResetPwdActivity.class);

    public View containerView = null;
    public ClearEditText accountInput = null;
    public ClearEditText passwordInput = null;
    public ClearEditText captchaInput = null;
    public RadioGroup typeGroup = null;
    public RadioButton emailRadio = null;
    public RadioButton smsRadio = null;
    public Button sendCodeButton = null;
    public Button resetButton = null;

    /**
     * Seconds before another code can be requested; set in onResetResult and counted down by
     * tickCountdown.
     */
    public int countdown = 60;
    public IResetPwdPresenter presenter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_unify_reset_pwd);
        initToolbar();
        setTitle(R2.reset_password);

        containerView = getView(R.id.full_form);
        accountInput = (ClearEditText) getView(R.id.il_account);
        passwordInput = (ClearEditText) getView(R.id.il_password);
        captchaInput = (ClearEditText) getView(R.id.il_captcha);
        typeGroup = (RadioGroup) getView(R.id.rg_type2);
        emailRadio = (RadioButton) getView(R.id.rb_email2);
        smsRadio = (RadioButton) getView(R.id.rb_sms2);
        sendCodeButton = (Button) getView(R.id.btn_code);
        // The submit button has id btn_register in this layout and is wired to onResetClick.
        resetButton = (Button) getView(R.id.btn_register);

        sendCodeButton.setOnClickListener(v -> onSendCodeClick(v));
        resetButton.setOnClickListener(v -> onResetClick(v));

        presenter = new ResetPwdPresenter(getApp(), this);

        // Same channel setup as registration: both radios start hidden and unchecked, then SMS
        // (canRegister(2)) and email (canRegister(1)) are revealed. When both pass, email is
        // checked last and becomes the default.
        typeGroup.setVisibility(View.GONE);
        emailRadio.setVisibility(View.GONE);
        smsRadio.setVisibility(View.GONE);
        emailRadio.setChecked(false);
        smsRadio.setChecked(false);
        typeGroup.setOnCheckedChangeListener((group, checkId) -> onTypeChanged(group, checkId));

        int shownRadios = 0;
        AccountManager accountManager = AccountManager.getInstance();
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

        // The group appears only when both channels exist; a single channel stays checked while
        // hidden.
        if (shownRadios>1)
            typeGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        AccountManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    public void onResetSuccess()
    {
        hideProgressDialog();
        // Confirming the alert goes to onExitConfirm, which finishes this screen, logs out and
        // opens the login screen.
        alert(R2.reset_password_success, R2.reset_password_success_tip, R2.go_login, (dialog, which) -> onExitConfirm(dialog, which));
    }

    public final void onExitConfirm(DialogInterface dialog, int which)
    {
        finish();
        AccountManager.getInstance().logout(getApp());
        AccountManager.getInstance().openLoginActivity(this);
    }

    @Override
    public void onResetFailed(int code, String message)
    {
        hideProgressDialog();
        // The failure is shown as a toast, with ': ' and the server message formatted into
        // reset_password_failed.
        String errorMessage = getString(R2.reset_password_failed, ": "+message);
        toastError(errorMessage);
    }

    private void onTypeChanged(RadioGroup group, int checkId)
    {
        if (checkId == R.id.rb_email2)
        {
            accountInput.setHint(R2.hint_email);
        }
        else if (checkId == R.id.rb_sms2)
        {
            accountInput.setHint(R2.hint_phone);
        }
    }

    /**
     * There is no agreement check here. A blank account shakes the input, with a toast for the
     * checked channel, or no toast when no channel is checked.
     */
    private void onSendCodeClick(View view)
    {
        String type = null;
        if (typeGroup.getCheckedRadioButtonId() == R.id.rb_email2)
        {
            type = "EMAIL";
        }
        else if (typeGroup.getCheckedRadioButtonId() == R.id.rb_sms2)
        {
            type = "SMS";
        }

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

        // Effectively final copy for the lambda, since type is reassigned above.
        String finalType = type;
        AccountManager.getInstance().showCaptcha(getApp(), this, "resetpwd", (success, res) -> onCodeSent(account, finalType, success, res));
    }

    private void onCodeSent(String account, String type, boolean success, String message)
    {
        // An empty captcha result counts as failure; a non-blank failure message appears in
        // parentheses inside send_code_failed.
        if (success && !StringUtils.isEmpty(message))
        {
            showProgressDialog(R2.sending_code);
            AccountManager.getInstance().sendCaptcha(getApp(), account, type, message, (ok, ret) -> onResetResult(ok, ret));
        }
        else
        {
            message = StringUtils.isBlank(message) ? "" : ("("+message+")");
            String failMessage = getString(R2.send_code_failed, message);
            toastError(failMessage);
        }
    }

    /**
     * Handles the sendCaptcha reply. A non-null res must be an Integer and replaces the default
     * 60-second countdown. On failure, res is shown as text, or the generic message if it is null.
     */
    private void onResetResult(boolean success, Object res)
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
     * Reposts itself every 1000 ms, showing the remaining seconds and keeping the button disabled.
     * At 0 the get_code label returns and the button is enabled; from 60 the label runs 59s down
     * to 1s.
     */
    private void tickCountdown()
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

    public final void onResetClick(View view)
    {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String captcha = captchaInput.getText().toString().trim();

        // captchaData holds the typed code and captchaId is null. captchaType is added once
        // validation passes, and the map goes to resetPassword as JSON.
        Map captchaMap = new HashMap();
        captchaMap.put("captchaId", null);
        captchaMap.put("captchaData", captcha);

        String type = null;
        if (typeGroup.getCheckedRadioButtonId() == R.id.rb_email2)
        {
            type = "EMAIL";
        }
        else if (typeGroup.getCheckedRadioButtonId() == R.id.rb_sms2)
        {
            type = "SMS";
        }

        // Checks account, then password, then code; the first blank one is shaken and reported,
        // and nothing is sent.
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
        presenter.resetPassword(account, password, JSON.toJSONString(captchaMap));
    }
}

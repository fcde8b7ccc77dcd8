/*
 * Shows the signed-in user's id, name and avatar, and offers password reset, logout and account
 * deletion. initViews binds the views, wires the three buttons and fills them from the app's
 * current profile; with no profile the screen closes at once. Logout and deletion each go through
 * a confirmation dialog, and deletion runs asynchronously behind a progress dialog until
 * onDeleteResult reports back.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrolix.libs.android.plugins.activity.BaseActivity;

import unnamed.AccountManager;
import unnamed.ImageLoader;
import unnamed.R2;
import unnamed.RId;
import unnamed.RLayout;
import unnamed.StringUtils;
import unnamed.UserProfile;

public class UnifyAccountProfileActivity extends BaseActivity {

    public ViewGroup container = null;
    public TextView idText = null;
    public TextView nameText = null;
    public ImageView avatarImage = null;
    public View resetPwdButton = null;
    public View logoutButton = null;
    public TextView deleteAccountButton = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(RLayout.activity_unify_account_profile);

        initToolbar();
        setTitle(R2.account_profile_title);
        initViews();
    }

    private void updateProfileView() {
        UserProfile profile = getApp().getUserProfile();
        // A null profile means nobody is signed in, so the activity finishes before any view is
        // touched.
        if (profile == null) {
            finish();
            return;
        }

        // Concatenating with an empty string turns whatever getAccountId returns into text, so an
        // id of 1024 shows as "1024".
        idText.setText("" + profile.getAccountId());
        nameText.setText(profile.getName());

        if (StringUtils.isNotEmpty(profile.getAvatar())) {
            ImageLoader.display(profile.getAvatar(), avatarImage);
        } else {
            // Clearing the bitmap makes sure no earlier image stays when the avatar field is
            // empty.
            avatarImage.setImageBitmap(null);
        }
    }

    public final void initViews() {
        container = getView(RId.ll_container);
        idText = getView(RId.tv_id);
        nameText = getView(RId.tv_name);
        avatarImage = getView(RId.iv_avatar);
        resetPwdButton = getView(RId.bt_reset_pwd);
        logoutButton = getView(RId.bt_logout);
        deleteAccountButton = getView(RId.bt_delete_account);

        resetPwdButton.setOnClickListener(this::onResetPwdClick);
        logoutButton.setOnClickListener(this::onLogoutClick);
        deleteAccountButton.setOnClickListener(this::onDeleteAccountClick);

        updateProfileView();
    }

    public final void onDeleteAccountClick(View view) {
        alert(R2.tips, R2.delete_account_message, R2.delete_account_confirm, this::onDeleteAccountConfirm, R2.delete_account_cancel);
    }

    public final void onDeleteAccountConfirm(DialogInterface dialog, int which) {
        requestAccountDeletion();
    }

    public final void requestAccountDeletion() {
        // Checked again because the profile can be gone by the time the dialog is confirmed.
        if (getApp().getUserProfile() == null) {
            toastError(R2.not_logged_in);
            return;
        }
        showProgressDialog();
        AccountManager.getInstance().unregister(getApp(), this::onDeleteResult);
    }

    /**
     * Receives the unregister outcome from AccountManager. The progress dialog is hidden on both
     * paths, and only success closes the screen, so after a failure the user stays here and can
     * retry.
     */
    public final void onDeleteResult(boolean success, Object data) {
        hideProgressDialog();
        if (success) {
            toastSuccess(R2.delete_account_success);
            finish();
        } else {
            toastError(R2.delete_account_failed);
        }
    }

    public final void onResetPwdClick(View view) {
        // finish runs before the reset screen starts, so this screen is not left under it;
        // FLAG_ACTIVITY_CLEAR_TOP reuses a reset screen already in the task and drops what sits
        // above it.
        finish();
        Intent intent = new Intent(this, UnifyResetPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void onLogoutClick(View view) {
        alert(R2.tips, R2.logout_message, R2.confirm, this::onLogoutConfirm, R2.cancel);
    }

    public final void onLogoutConfirm(DialogInterface dialog, int which) {
        // Logout is issued and the screen closes at once, without waiting for any result.
        AccountManager.getInstance().logout(getApp());
        finish();
    }
}

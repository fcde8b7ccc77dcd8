/*
 * Settings menu screen. onActivityCreated binds every row and divider, registers this activity as
 * the click listener of each clickable row, and onClick dispatches by view id to other screens or
 * actions. updateViews decides which rows are visible from the feedback URL, isFeaturesEnabled,
 * recommended apps, the signed-in user (consent), loaded pay products and a config group key. It
 * runs on create, on every resume, after logout and after a successful unregister. Unregister goes
 * through the options menu, a confirm dialog, a progress dialog and an AccountManager callback.
 */
package com.garrolix.vcompress.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garrolix.libs.android.plugins.ad.activity.AppRecommendActivity;
import com.garrolix.libs.android.plugins.pay.activity.UnifyDonateActivity;
import com.garrolix.libs.android.plugins.pay.activity.UnifyOrderActivity;
import com.garrolix.libs.android.plugins.pay.activity.UnifyPayVipActivity;
import com.garrolix.vcompress.android.R;

import unnamed.AccountManager;
import unnamed.Analytics;
import unnamed.AppBaseActivity;
import unnamed.AppUtils;
import unnamed.PayManager;
import unnamed.ShareUtils;
import unnamed.StringUtils;

public class CSettingActivity extends AppBaseActivity implements View.OnClickListener
{
	/**
	 * Row views and their dividers; updateViews hides or shows each row together with its divider.
	 */
	private View recordsView = null;
	private View rateView = null;
	private View rateDivider = null;
	private View donateView = null;
	private View donateDivider = null;
	private View shareView = null;
	private View shareDivider = null;
	private View feedbackDivider = null;
	private View feedbackView = null;
	private View contactDivider = null;
	private View contactView = null;
	private View qqGroupDivider = null;
	private View qqGroupView = null;
	private View aboutView = null;
	private View watermarkTemplatesView = null;
	private View formatTemplatesView = null;
	private View orderDivider = null;
	private View ordersView = null;
	private View noAdDivider = null;
	private View noAdView = null;
	private View moreDivider = null;
	private View moreView = null;
	private View loginDivider1 = null;
	private View loginDivider2 = null;
	private View logoutView = null;
	private View settingsView = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_setting);
		initToolbar();setTitle(R.string.sz);

		recordsView = getView(R.id.tv_records);
		rateView = getView(R.id.tv_zmwm);
		rateDivider = getView(R.id.v_zmwm);
		donateView = getView(R.id.tv_zzwm);
		donateDivider = getView(R.id.v_zzwm);
		shareView = getView(R.id.tv_fxgpy);
		shareDivider = getView(R.id.v_fxgpy);
		feedbackDivider = getView(R.id.v_yjfk);
		feedbackView = getView(R.id.tv_yjfk);
		qqGroupDivider = getView(R.id.v_jrqqq);
		qqGroupView = getView(R.id.tv_jrqqq);
		contactDivider = getView(R.id.v_lxwm);
		contactView = getView(R.id.tv_lxwm);
		aboutView = getView(R.id.tv_gywm);
		watermarkTemplatesView = getView(R.id.tv_watermak_templates);
		formatTemplatesView = getView(R.id.tv_format_templates);
		orderDivider = getView(R.id.div_order);
		ordersView = getView(R.id.tv_orders);
		noAdDivider = getView(R.id.div_noad);
		noAdView = getView(R.id.tv_noad);
		moreDivider = getView(R.id.div_more);
		moreView = getView(R.id.tv_more);
		loginDivider1 = getView(R.id.v_login1);
		loginDivider2 = getView(R.id.v_login2);
		logoutView = getView(R.id.tv_login_out);
		settingsView = getView(R.id.tv_settings);

		// Dividers get no listener; onClick tells the rows apart by view id.
		recordsView.setOnClickListener(this);
		rateView.setOnClickListener(this);
		donateView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		contactView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		watermarkTemplatesView.setOnClickListener(this);
		formatTemplatesView.setOnClickListener(this);
		ordersView.setOnClickListener(this);
		noAdView.setOnClickListener(this);
		logoutView.setOnClickListener(this);
		settingsView.setOnClickListener(this);
		qqGroupView.setOnClickListener(this);
		moreView.setOnClickListener(this);

		// Sets row visibility before the first resume, which calls updateViews again.
		updateViews();
	}

	@Override
	public void onClick(View v)
	{
		// Ids not listed below do nothing.
		switch (v.getId())
		{
			case R.id.tv_records:
				startActivity(new Intent(this, CRecordActivity.class));
				break;
			case R.id.tv_settings:
				Intent intent = new Intent(this, COtherSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_zmwm:
				AppUtils.openAppStorePage(this);
				Analytics.getInstance().trackEvent(this,"evaluate");
				break;
			case R.id.tv_zzwm:
				startActivity(new Intent(this, UnifyDonateActivity.class));
				break;
			case R.id.tv_fxgpy:
				ShareUtils.shareText(this, app.getShareContent());
				Analytics.getInstance().trackEvent(this,"share_app");
				break;
			case R.id.tv_yjfk:
				feedback();
				Analytics.getInstance().trackEvent(this,"feedback");
				break;
			case R.id.tv_jrqqq:
				// The group key is read from config at click time; updateViews hides this row when
				// the key is empty.
				joinQQGroup(getApp().getConfig().getString("feedback_qq_group_key"));
				Analytics.getInstance().trackEvent(this,"point_216");
				break;
			case R.id.tv_lxwm:
				sendEmail();
				Analytics.getInstance().trackEvent(this,"contact_us");
				break;
			case R.id.tv_gywm:
				this.startActivity(new Intent(this, CAboutUsActivity.class));
				Analytics.getInstance().trackEvent(this,"about_us");
				break;
			case R.id.tv_watermak_templates:
				startActivity(new Intent(this, CWatermarkTemplatesActivity.class));
				break;
			case R.id.tv_format_templates:
				startActivity(new Intent(this, CFormatFormatTemplateActivity.class));
				break;
			case R.id.tv_orders:
				startActivity(new Intent(this, UnifyOrderActivity.class));
				break;
			case R.id.tv_noad:
				startActivity(new Intent(this, UnifyPayVipActivity.class));
				break;
			case R.id.tv_more:
				startActivity(new Intent(this, AppRecommendActivity.class));
				break;
			case R.id.tv_login_out:
				// Logout runs only from the confirm button. The last label is passed without an
				// action, so that button just closes the dialog.
				alert(R.string.ts, R.string.qdtcdqzhm, R.string.qd, (d, w) -> {
                    onLogoutConfirmed(d, w);
                }, R.string.qx);
				break;
		}
	}

	/**
	 * Clears the user in memory, then the stored account (logout). updateViews then hides
	 * the orders and logout rows because the user is null.
	 */
	private void onLogoutConfirmed(DialogInterface dialog, int which)
	{
		getApp().setConsent(null);
		AccountManager.getInstance().logout(getApp());
		toastSuccess(R.string.tcdlcg);
		updateViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// With no signed-in user no items are inflated, yet returning true still lets the menu be
		// created.
		if (getApp().getConsent() != null)
		{
			getMenuInflater().inflate(R.menu.menu_setting, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_unregister:
				alert(R.string.lib_plugins_zxts,R.string.lib_plugins_zxtsnr,R.string.lib_plugins_jjzx,(d,w)->{
				    onUnregisterConfirmed(d,w);
                },R.string.lib_plugins_zyyk);
				break;
		}
		// super runs even after the unregister case is handled, so the base class still sees every
		// item.
		return super.onOptionsItemSelected(item);
	}

	private void onUnregisterConfirmed(DialogInterface dialog, int which)
	{
		unregisterAccount();
	}

	/**
	 * Handles the result of AccountManager.unregister. It first clears the progress dialog opened
	 * in unregisterAccount. Only on success are the rows refreshed, through runOnSafeUiThread.
	 */
	private void onUnregisterResult(boolean success, Object obj)
	{
		hideProgressDialog();
		if (success)
		{
			toastSuccess(R.string.ndzhyjzxcg);
			runOnSafeUiThread(()-> updateViews());
		}
		else
		{
			toastError(R.string.czsb);
		}
	}

	private void unregisterAccount()
	{
		// With no signed-in user, no progress dialog is shown and onUnregisterResult is never
		// reached.
		if (getApp().getConsent() == null)
		{
			toastError(R.string.lib_plugins_qxdlzh);
			return;
		}
		showProgressDialog();
		AccountManager.getInstance().unregister(getApp(), (success,obj)->{
			this.onUnregisterResult(success,obj);
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes on every resume so that state changed on screens opened from here is reflected
		// on return.
		updateViews();
	}

	private void updateViews()
	{
		// The feedback, rate, share, more and group rows are only ever hidden here and never shown
		// again. The order, logout, no-ad and donate rows are switched both ways.
		if (StringUtils.isEmpty(app.getFeedbackUrl()))
		{
			feedbackDivider.setVisibility(View.GONE);
			feedbackView.setVisibility(View.GONE);
		}
		if (!app.isFeaturesEnabled())
		{
			rateView.setVisibility(View.GONE);
			rateDivider.setVisibility(View.GONE);

			shareView.setVisibility(View.GONE);
			shareDivider.setVisibility(View.GONE);
		}
		// The null check must come before size(). The row is hidden when features are off or when
		// the list is null or empty.
		if (!app.isFeaturesEnabled() || getApp().getRecommendApps() == null || getApp().getRecommendApps().size() <= 0)
		{
			moreDivider.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		}
		// Orders and logout need both a user and features enabled. For example, after
		// onLogoutConfirmed consent is null, so all five views are hidden.
		if (getApp().getConsent() == null || !app.isFeaturesEnabled())
		{
			orderDivider.setVisibility(View.GONE);
			ordersView.setVisibility(View.GONE);

			loginDivider1.setVisibility(View.GONE);
			logoutView.setVisibility(View.GONE);
			loginDivider2.setVisibility(View.GONE);
		}
		else
		{
			orderDivider.setVisibility(View.VISIBLE);
			ordersView.setVisibility(View.VISIBLE);

			loginDivider1.setVisibility(View.VISIBLE);
			logoutView.setVisibility(View.VISIBLE);
			loginDivider2.setVisibility(View.VISIBLE);
		}
		// No-ad and donate rows appear only when at least one product is loaded and features are
		// on.
		if (PayManager.getInstance().getProducts().size() > 0 && app.isFeaturesEnabled())
		{
			noAdDivider.setVisibility(View.VISIBLE);
			noAdView.setVisibility(View.VISIBLE);
			donateView.setVisibility(View.VISIBLE);
			donateDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			noAdDivider.setVisibility(View.GONE);
			noAdView.setVisibility(View.GONE);
			donateView.setVisibility(View.GONE);
			donateDivider.setVisibility(View.GONE);
		}

		String qqGroupKey = getApp().getConfig().getString("feedback_qq_group_key");
		// The row is hidden when features are off or the key is null or empty, so onClick only
		// ever joins with a non-empty key.
		if (!app.isFeaturesEnabled() || StringUtils.isEmpty(qqGroupKey))
		{
			qqGroupDivider.setVisibility(View.GONE);
			qqGroupView.setVisibility(View.GONE);
		}
	}
}

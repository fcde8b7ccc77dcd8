/*
 * Drives the login plugin's account screens end to end under Robolectric, against the backend
 * replacement. Before each test the backend is started and the app is launched to its main screen.
 * Each test then acts as a user would, by clicking views, passing the captcha and confirming
 * dialogs, while AppDriver runs the main looper until the expected toast, dialog or screen
 * appears. The private helpers at the end build on one another: register opens the login screen,
 * moves to registration, requests a code and reads it back from the server, and newUser follows it
 * with login. Results are checked on screen and on the server, through scoreOf, lastCode and the
 * recent orders list.
 */
package com.garrolix.libs.android.plugins.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.libs.android.plugins.login.activity.UnifyAccountProfileActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyKefuActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyLoginActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyPushMessageActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyRegisterActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyResetPwdActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyScoreBatchActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyScoreListActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyScoreMallActivity;
import com.garrolix.libs.android.plugins.login.activity.UnifyScoreMallCartActivity;
import com.garrolix.server.BackendServer;
import com.garrolix.vcompress.AppDriver;
import com.garrolix.vcompress.activity.CAccountCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.BaseApp;
import unnamed.CaptchaDialog;
import unnamed.ExpiringScoreBatch;
import unnamed.PayManager;
import unnamed.PayOrder;
import unnamed.PushMessageItem;
import unnamed.R;
import unnamed.R2;
import unnamed.ScoreRecord;
import unnamed.UserMenuItem;

/** The account jobs as a new user does them, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The backend replacement from AppDriver.startBackend. Tests read mailed codes, captcha tokens
     * and point balances from it directly.
     */
    private BackendServer server;
    private BaseApp app;
    /**
     * The screen that launchToMain reached; openLogin asks AccountManager to open the login
     * activity from it.
     */
    private Activity main;
    /**
     * Built from System.nanoTime for each test instance, so register never meets an account left
     * behind by an earlier test. This matters because AppDriver keeps one static server across
     * tests.
     */
    private final String email = "user" + System.nanoTime() + "@example.com";

    @Before
    public void startApp() throws Exception {
        // Runs before launchToMain, so the launched app already finds its api_url and tracking_url
        // settings pointing at the replacement.
        server = AppDriver.startBackend();
        main = AppDriver.launchToMain();
        // getConsent on this instance holds the logged-in account, and the tests below expect it
        // to be null once nobody is logged in.
        app = (BaseApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void registerWithMailedCodeThenLoginShowsZeroPoints() throws Exception {
        register(email, "secret1");
        login(email, "secret1");
        // The display name the server gives is the part of the address before '@'.
        assertEquals(email.substring(0, email.indexOf('@')), app.getConsent().getName());
        CAccountCenterActivity center = center();
        // The balance arrives after the center is built, so the text is polled rather than read
        // once.
        AppDriver.waitUntil(() -> "0".equals(center.scoreCountText.getText().toString()), 10000);
    }

    @Test
    public void dailySignInGrowsPointsAndHistory() throws Exception {
        newUser();
        CAccountCenterActivity center = center();
        // The first tap on the action button is the daily sign-in, which must raise the balance
        // from 0 to 10.
        center.actionButton.performClick();
        AppDriver.waitUntil(() -> "10".equals(center.scoreCountText.getText().toString()), 10000);
        // Watching an ad for points: no ad fills, the failure is told and no points are added.
        center.actionButton.performClick();
        AppDriver.waitUntil(() -> app.getString(R2.adLoadFailed).equals(AppDriver.lastToast()), 10000);
        // Still 10 after the failed ad, so the ad path added nothing.
        assertEquals("10", center.scoreCountText.getText().toString());

        // Menu entries are found by UserMenuItem id in clickMenu, not by position; id 9 opens the
        // expiring batch list.
        clickMenu(center, 9);
        UnifyScoreBatchActivity batches = AppDriver.startNext(UnifyScoreBatchActivity.class, 10000);
        // The batch is read at index 1, so the wait is for at least two items.
        AppDriver.waitUntil(() -> batches.adapter.getCount() > 1, 10000);
        ExpiringScoreBatch batch = (ExpiringScoreBatch) batches.adapter.getItem(1);
        // The sign-in batch holds all 10 points, with none used yet.
        assertEquals(10, batch.getTotal());
        assertEquals(0, batch.getUsed());

        batches.historyButton.performClick();
        UnifyScoreListActivity history = AppDriver.startNext(UnifyScoreListActivity.class, 10000);
        AppDriver.waitUntil(() -> history.adapter.getCount() > 0, 10000);
        ScoreRecord record = (ScoreRecord) history.adapter.getItem(0);
        // The first history record is the +10 change from the sign-in.
        assertEquals(Integer.valueOf(10), record.getChage());
    }

    @Test
    public void redeemCodeTheServerHolds() throws Exception {
        newUser();
        CAccountCenterActivity center = center();
        // Redeems through the menu's input dialog; the server holds this code and it adds 100
        // points.
        redeem(center, "WELCOME100");
        AppDriver.waitUntil(() -> "100".equals(center.scoreCountText.getText().toString()), 10000);

        redeem(center, "WELCOME100");
        // A second redeem of the same code must be refused with the used message, not add another
        // 100.
        AlertDialog again = waitForAlert();
        assertEquals(app.getString(R2.redeemCodeUsed), ((TextView) again.findViewById(android.R.id.message)).getText().toString());

        // No code in the shipped data gives VIP: that is bought.
        redeem(center, "VIP7DAYS");
        // waitForAlert is called inside the condition, so each poll looks at the newest dialog.
        // The earlier used-code alert can still be the latest until the server answers.
        AppDriver.waitUntil(() -> app.getString(R2.redeemCodeNotExist).equals(((TextView) waitForAlert().findViewById(android.R.id.message)).getText().toString()), 10000);
        // The unknown code leaves the VIP flag unset.
        assertFalse(app.getConsent().isVip());
    }

    @Test
    public void mallOrderByPointsWaitsForPaymentAndCancelGivesPointsBack() throws Exception {
        newUser();
        CAccountCenterActivity center = center();
        // The balance is raised to 100 first, so the mall goods can be ordered with points.
        redeem(center, "WELCOME100");
        AppDriver.waitUntil(() -> "100".equals(center.scoreCountText.getText().toString()), 10000);

        clickMenu(center, 10);
        UnifyScoreMallActivity mall = AppDriver.startNext(UnifyScoreMallActivity.class, 10000);
        AppDriver.waitUntil(() -> mall.adapter.getItemCount() > 0, 10000);
        // Opens the cart for the first goods in the list, the same way a tap on it would.
        mall.openCart((unnamed.Goods) mall.adapter.getItems().get(0));
        UnifyScoreMallCartActivity cart = AppDriver.startNext(UnifyScoreMallCartActivity.class, 10000);
        // The cart field is set once the cart screen has loaded its goods; the form is filled only
        // after that.
        AppDriver.waitUntil(() -> cart.cart != null, 10000);

        cart.nameEdit.setText("Ann Lee");
        cart.cellEdit.setText("13800000000");
        cart.addressEdit.setText("1 Main Street");
        // Opens the region picker. The first Button found depth first in its window is tapped
        // without choosing anything, so the region is the picker's default.
        cart.regionText.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        AppDriver.find(picker.getWindow().getDecorView(), Button.class).performClick();
        assertEquals("Beijing/Beijing/Dongcheng", cart.regionText.getText().toString());
        cart.submitButton.performClick();
        // The account id is read while the user is still logged in, for the server-side balance
        // check below.
        long id = app.getConsent().getId();
        // The order took the points and waits for its payment, which billing answers unpaid:
        // the app says so and cancels the order, and the points come back.
        AppDriver.waitUntil(() -> app.getString(R2.pay_failed).equals(AppDriver.lastToast()), 10000);
        // The balance on the server returns to 100 once the unpaid order is cancelled.
        AppDriver.waitUntil(() -> server.scoreOf(id) == 100, 10000);
        List<PayOrder> orders = new ArrayList<>();
        // The callback adds the list without checking ok, so the wait below ends only when at
        // least one order arrived.
        PayManager.getInstance().loadRecentOrders(app, app.getAppId(), id, (ok, list) -> orders.addAll(list));
        AppDriver.waitUntil(() -> !orders.isEmpty(), 10000);
        // The order read first is the cancelled mall order, now CLOSED.
        assertEquals("CLOSED", orders.get(0).getStatus());
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() throws Exception {
        newUser();
        CAccountCenterActivity center = center();
        // Menu id 14 opens the account profile, where reset, logout and delete live.
        clickMenu(center, 14);
        UnifyAccountProfileActivity profile = AppDriver.startNext(UnifyAccountProfileActivity.class, 10000);
        profile.findViewById(R.id.bt_reset_pwd).performClick();
        UnifyResetPwdActivity reset = AppDriver.startNext(UnifyResetPwdActivity.class, 10000);
        ((EditText) reset.findViewById(R.id.il_account)).setText(email);
        reset.findViewById(R.id.btn_code).performClick();
        // Requesting a code opens the captcha first; the code is only asked for after it passes.
        passCaptcha();
        // The test reads the code the server recorded for this address.
        AppDriver.waitUntil(() -> server.lastCode(email) != null, 10000);
        ((EditText) reset.findViewById(R.id.il_password)).setText("newpass9");
        ((EditText) reset.findViewById(R.id.il_captcha)).setText(server.lastCode(email));
        reset.findViewById(R.id.btn_register).performClick();
        // After the reset is confirmed, no account is logged in. The next login therefore has to
        // use the new password.
        confirm(waitForAlert());
        assertNull(app.getConsent());

        login(email, "newpass9");
        assertNotNull(app.getConsent());
    }

    @Test
    public void logoutThenAnonymousLogin() throws Exception {
        newUser();
        CAccountCenterActivity center = center();
        clickMenu(center, 14);
        UnifyAccountProfileActivity profile = AppDriver.startNext(UnifyAccountProfileActivity.class, 10000);
        profile.findViewById(R.id.bt_logout).performClick();
        confirm(waitForAlert());
        assertNull(app.getConsent());
        // Confirming logout also finishes the profile screen.
        assertTrue(profile.isFinishing());

        // A fresh center is built, so it reflects the logged-out state and shows the login button.
        CAccountCenterActivity loggedOut = center();
        assertEquals(View.VISIBLE, loggedOut.loginButton.getVisibility());
        loggedOut.loginButton.performClick();
        UnifyLoginActivity login = AppDriver.startNext(UnifyLoginActivity.class, 10000);
        ((CheckBox) login.findViewById(R.id.cb_a)).setChecked(true);
        // ll_0 starts the anonymous login, which asks for confirmation in an alert.
        login.findViewById(R.id.ll_0).performClick();
        confirm(waitForAlert());
        AppDriver.waitUntil(login::isFinishing, 10000);
        assertNotNull(app.getConsent());
    }

    @Test
    public void deleteAccount() throws Exception {
        newUser();
        // Taken before deletion, because consent is null afterwards.
        long id = app.getConsent().getId();
        CAccountCenterActivity center = center();
        clickMenu(center, 14);
        UnifyAccountProfileActivity profile = AppDriver.startNext(UnifyAccountProfileActivity.class, 10000);
        profile.findViewById(R.id.bt_delete_account).performClick();
        confirm(waitForAlert());
        AppDriver.waitUntil(profile::isFinishing, 10000);
        assertNull(app.getConsent());
        // scoreOf gives -1 for an account the server no longer has.
        assertEquals(-1, server.scoreOf(id));
    }

    @Test
    public void loginScreenOwnMessages() throws Exception {
        // Only registers. The login screen is opened while nobody is logged in.
        register(email, "secret1");
        UnifyLoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_ai)).setText(email);
        // Tapped with neither agreement nor password, so the agreement check comes first.
        login.findViewById(R.id.bt_l).performClick();
        assertEquals(app.getString(R2.agree_terms_first), AppDriver.lastToast());

        ((CheckBox) login.findViewById(R.id.cb_a)).setChecked(true);
        // With agreement given but no password, the password prompt is shown instead.
        login.findViewById(R.id.bt_l).performClick();
        assertEquals(app.getString(R2.input_password), AppDriver.lastToast());

        ((EditText) login.findViewById(R.id.et_pd)).setText("wrong-one");
        login.findViewById(R.id.bt_l).performClick();
        // A wrong password still goes through the captcha before the server answers.
        passCaptcha();
        // login_failed is formatted with the server's message appended after a CRLF.
        String expected = app.getString(R2.login_failed, "\r\nwrong account or password");
        AppDriver.waitUntil(() -> expected.equals(AppDriver.lastToast()), 10000);
        assertFalse(login.isFinishing());

        // A third-party channel whose platform is absent here reports it and the screen stays.
        login.findViewById(R.id.ib_gg).performClick();
        AppDriver.waitUntil(() -> app.getString(R2.login_error).equals(AppDriver.lastToast()), 10000);
        assertFalse(login.isFinishing());

        // WeChat goes through its real SDK, which finds no WeChat app on this device.
        login.findViewById(R.id.ib_we).performClick();
        AppDriver.waitUntil(() -> app.getString(R.string.xdroid_toast_not_open_wx).equals(AppDriver.lastToast()), 10000);
        assertFalse(login.isFinishing());
    }

    @Test
    public void customerServiceOpensChatPageAndMail() {
        // Notification permission is denied, so the chat button first asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.POST_NOTIFICATIONS");
        // Built directly, not reached through the main screen's menus.
        UnifyKefuActivity kefu = Robolectric.buildActivity(UnifyKefuActivity.class).setup().get();
        kefu.kefuButton.performClick();
        // Notifications are asked for first; declining still opens the chat page.
        waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand the started intent out.
        AppDriver.waitUntil(() -> (started[0] = shadowOf(kefu).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The expected prefix is built from the server URL, channel id and account id; chatId is
        // left open, since its value is not checked.
        String page = server.getUrl() + "/kefu?cid=" + app.getChannelId() + "&aid=" + app.getConsent().getId() + "&chatId=";
        // The actual URL is the failure message, so a mismatch shows what was opened.
        assertTrue(started[0].getDataString(), started[0].getDataString().startsWith(page));

        kefu.contactMenuButton.performClick();
        waitForAlert().getListView().performItemClick(null, 0, 0); // e-mail (no QQ outside China)
        // Runs the item click's queued work, so the mail intent is started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(kefu).getNextStartedActivity();
        assertEquals("mailto:support@example.com", mail.getDataString());
        // The mail body starts with the account id line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Account: " + app.getConsent().getAccountId()));
    }

    @Test
    public void pushInboxReadAndDelete() {
        // Two stored messages with create_time 1000 and 2000.
        addMessage("Welcome", "First message", 1000L);
        addMessage("Points", "You got points", 2000L);
        app.refreshCheckTime(false);
        // After refreshCheckTime(false) the last check time equals the newest create_time, 2000.
        assertEquals(2000L, app.getLastCheckTime());

        UnifyPushMessageActivity inbox = Robolectric.buildActivity(UnifyPushMessageActivity.class).setup().get();
        AppDriver.waitUntil(() -> inbox.adapter.getCount() == 2, 10000);
        // The inbox lists the newest message first.
        assertEquals("Points", ((PushMessageItem) inbox.adapter.getItem(0)).getTitle());
        inbox.listView.performItemClick(null, 0, 0);
        assertEquals("You got points", ((TextView) waitForAlert().findViewById(android.R.id.message)).getText().toString());
        // Opening the 2000 message drops the value to 1000, the other message's time.
        AppDriver.waitUntil(() -> app.getLastCheckTime() == 1000L, 10000);

        // read-all brings the value to 0; delete-all then empties both the adapter and the table.
        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.action_read_all));
        AppDriver.waitUntil(() -> app.getLastCheckTime() == 0L, 10000);
        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all));
        AppDriver.waitUntil(() -> inbox.adapter.getCount() == 0, 10000);
        // The database query is empty too, so the rows are gone from the table and not only from
        // the list.
        assertTrue(app.getDbHelper().queryMessages(-1, Long.MAX_VALUE, 10).isEmpty());
    }

    @Test
    public void pushInboxLoadsTheNextPageOnce() throws Exception {
        UnifyPushMessageActivity inbox = Robolectric.buildActivity(UnifyPushMessageActivity.class).setup().get();
        // The initial load must finish first, or the reload below could overlap it.
        AppDriver.waitUntil(() -> !inbox.refreshLayout.isRefreshing(), 10000);
        // The 2001 rows, with create_time 1 to 2001, are inserted in one transaction, so the inbox
        // sees them all at once.
        app.getDbHelper().db.beginTransaction();
        for (int i = 1; i <= 2001; i++) {
            addMessage("Message " + i, "", i);
        }
        app.getDbHelper().db.setTransactionSuccessful();
        app.getDbHelper().db.endTransaction();

        // Reloads from the database while the main looper is not run.
        inbox.reloadMessages(); // swipe to refresh
        // the first page is read; unlike AppDriver.waitUntil this does not run the main looper, so
        // the page is not shown and its layout asks for no next page before the database is held
        for (int waited = 0; inbox.pageCursor == 9718024546000L; waited += 5) {
            assertTrue(waited < 20000);
            Thread.sleep(5);
        }
        // a busy database (held here) keeps the next page from coming in while the list binds its
        // last row again, as it does on each layout and while scrolling
        app.getDbHelper().db.beginTransaction();
        // At least 1000 rows arrive from the first page while the database is held.
        AppDriver.waitUntil(() -> messageRows(inbox) >= 1000, 20000);
        // Binding the last row three times would request the next page three times if requests
        // were not held to one.
        for (int i = 0; i < 3; i++) {
            inbox.adapter.getView(inbox.messages.size() - 1, null, inbox.listView);
        }
        // Gives background work time before the database is released.
        Thread.sleep(500);
        app.getDbHelper().db.endTransaction();
        AppDriver.waitUntil(() -> messageRows(inbox) >= 2001, 20000);
        // Extra time and a main looper run let any second load of the same page finish. Such a
        // load would push the count past 2001.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2001, messageRows(inbox));
    }

    /**
     * Counts only items whose getItemType is 0; items of any other type in inbox.messages are left
     * out.
     */
    private static int messageRows(UnifyPushMessageActivity inbox) {
        int rows = 0;
        for (Object item : inbox.messages) {
            if (((PushMessageItem) item).getItemType() == 0) rows++;
        }
        return rows;
    }

    // ---- the steps a user takes ----

    private void newUser() throws Exception {
        register(email, "secret1");
        login(email, "secret1");
    }

    /** A message as the push receiver stores it in the plugin database. */
    private void addMessage(String title, String content, long time) {
        // Same columns and table the app reads, written directly and bypassing the app's own
        // insert path.
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("content", content);
        cv.put("create_time", time);
        app.getDbHelper().db.insert("push_message", null, cv);
    }

    private UnifyLoginActivity openLogin() {
        // Opened from the main screen each time, so every login and registration starts from a
        // fresh login screen.
        AccountManager.getInstance().openLoginActivity(main);
        return AppDriver.startNext(UnifyLoginActivity.class, 10000);
    }

    private void register(String account, String password) throws Exception {
        // tv_ra switches from the login screen to registration.
        openLogin().findViewById(R.id.tv_ra).performClick();
        UnifyRegisterActivity reg = AppDriver.startNext(UnifyRegisterActivity.class, 10000);
        ((EditText) reg.findViewById(R.id.il_account)).setText(account);
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
        reg.findViewById(R.id.btn_code).performClick();
        passCaptcha();
        // The code is read from the server rather than typed from a mail.
        AppDriver.waitUntil(() -> server.lastCode(account) != null, 10000);
        ((EditText) reg.findViewById(R.id.il_password)).setText(password);
        ((EditText) reg.findViewById(R.id.il_captcha)).setText(server.lastCode(account));
        reg.findViewById(R.id.btn_register).performClick();
        AlertDialog done = waitForAlert();
        // Registration succeeded only if the alert title is register_success; the alert is then
        // confirmed.
        assertEquals(app.getString(R2.register_success), ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        confirm(done);
    }

    private void login(String account, String password) {
        UnifyLoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_ai)).setText(account);
        ((EditText) login.findViewById(R.id.et_pd)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_a)).setChecked(true);
        login.findViewById(R.id.bt_l).performClick();
        passCaptcha();
        // Success is known by the login screen finishing; on failure the wait throws after 10 s.
        AppDriver.waitUntil(login::isFinishing, 10000);
    }

    private CAccountCenterActivity center() {
        // A new center on every call. The idle runs main-looper work queued during setup, so its
        // views hold loaded values.
        CAccountCenterActivity center = Robolectric.buildActivity(CAccountCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return center;
    }

    private void redeem(CAccountCenterActivity center, String code) {
        // Menu id 13 opens the redeem input dialog.
        clickMenu(center, 13);
        Dialog input = ShadowDialog.getLatestDialog();
        // The code goes into the first EditText in the dialog's view tree.
        AppDriver.find(input.getWindow().getDecorView(), EditText.class).setText(code);
        // The input dialog must be an AlertDialog; confirm taps its positive button.
        confirm((AlertDialog) input);
    }

    /** The captcha page's answer: the one-time token its check hands to the app's script object. */
    private void passCaptcha() {
        // Lets the captcha dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        CaptchaDialog captcha = (CaptchaDialog) ShadowDialog.getLatestDialog();
        // Answers as the page would after a passed check, using the token the server issued.
        captcha.onResult(true, server.captchaToken());
        // Runs what the result started, such as the code request or the login call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickMenu(CAccountCenterActivity center, int id) {
        for (Object o : center.menuItems) {
            if (((UserMenuItem) o).getId() == id) {
                center.onMenuItemClick((UserMenuItem) o);
                // Runs the click's queued work before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An id that is not in the menu fails the test here instead of later in a wait.
        throw new AssertionError("no menu item " + id);
    }

    /** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's click reaches the app through the main looper, so it is run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog waitForAlert() {
        // Returns as soon as the latest dialog is a showing AlertDialog, which may be one already
        // showing before the call.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}

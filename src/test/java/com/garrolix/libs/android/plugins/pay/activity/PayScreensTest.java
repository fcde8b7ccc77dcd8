/*
 * Drives the pay plugin's VIP, donation and order screens under Robolectric, against the backend
 * replacement. Static helpers start the app and wait for its anonymous login, and read toasts from
 * the app's own toast layout. Another opens the VIP screen once its goods are loaded, with the
 * agreement ticked. recentOrders fetches orders synchronously by polling a done flag. The tests
 * check four cases: payments end unpaid in WAITING_PAY when no payment app answers; a television
 * pays by QR code; Payments.markPaid turns a waiting order into a success and VIP; and turning off
 * both pay methods on the server leaves the screen with none.
 */
package com.garrolix.libs.android.plugins.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.server.BackendServer;
import com.garrolix.server.Payments;
import com.garrolix.vcompress.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseApp;
import unnamed.PayManager;
import unnamed.PayOrder;
import unnamed.QrCodeDialog;
import unnamed.R;
import unnamed.R2;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    /** Backend replacement, launcher, config and anonymous login, as a new user gets them. */
    static BaseApp startApp() throws Exception {
        // The backend is started before the launch, so the launched app talks to the replacement.
        AppDriver.startBackend();
        AppDriver.launchToMain();
        BaseApp app = BaseApp.getInstance();
        // The anonymous login ends asynchronously after launch; every test here needs its account
        // id.
        AppDriver.waitUntil(() -> app.getConsent() != null, 10000);
        return app;
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The text sits in the app's tv_message view inside the toast; the result is null before
        // any toast.
        return toast == null ? null : ((TextView) toast.getView().findViewById(ViewIds.tv_message)).getText().toString();
    }

    static UnifyPayVipActivity vipScreenWithGoods() {
        UnifyPayVipActivity screen = Robolectric.buildActivity(UnifyPayVipActivity.class).setup().get();
        // selectedItem is set once the goods are loaded. The agreement is ticked so the pay button
        // goes past that check.
        AppDriver.waitUntil(() -> screen.selectedItem != null, 10000);
        screen.agreementCheckBox.setChecked(true);
        return screen;
    }

    static List<PayOrder> recentOrders(BaseApp app) {
        List<PayOrder> out = new ArrayList<>();
        boolean[] done = new boolean[1];
        // The load is asynchronous. The done flag ends the wait on failure too, and in that case
        // the list stays empty.
        PayManager.getInstance().loadRecentOrders(app, app.getAppId(), app.getConsent().getId(), (success, data) -> {
            if (success) out.addAll(data);
            done[0] = true;
        });
        AppDriver.waitUntil(() -> done[0], 10000);
        return out;
    }

    @Test
    public void vipGoodsListedPurchaseStaysUnpaidAndOrdersShowIt() throws Exception {
        BaseApp app = startApp();
        UnifyPayVipActivity screen = vipScreenWithGoods();
        // two goods rows, each followed by a divider; the first is preselected with its price
        assertEquals(4, screen.listContainer.getChildCount());
        // Prices are checked by suffix only, so the currency text before them can vary.
        assertTrue(screen.priceText.getText().toString().endsWith("12.00"));
        // Child 2 is the second goods row, since children alternate row and divider.
        screen.listContainer.getChildAt(2).performClick();
        assertTrue(screen.priceText.getText().toString().endsWith("78.40"));
        // The second goods shows both its price and the original price.
        assertTrue(screen.originalPriceText.getText().toString().endsWith("98.00"));

        screen.payButton.performClick();
        String failed = app.getString(R2.yfpy_unify_pay_vip_toast_pay_failed);
        AppDriver.waitUntil(() -> failed.equals(toastText()), 10000);
        List<PayOrder> orders = recentOrders(app);
        // Exactly one order, created by this payment and left unpaid.
        assertEquals(1, orders.size());
        assertEquals("WAITING_PAY", orders.get(0).getStatus());
        assertFalse(app.getConsent().isVip());

        UnifyOrderActivity list = Robolectric.buildActivity(UnifyOrderActivity.class).setup().get();
        AppDriver.waitUntil(() -> list.adapter.getCount() == 1, 10000);
        // The row is built directly from the adapter, with no layout pass.
        View row = list.adapter.getView(0, null, list.listView);
        assertEquals(app.getString(R2.status_waiting_pay), ((TextView) row.findViewById(ViewIds.status)).getText().toString());
        assertEquals("VIP 1 year", ((TextView) row.findViewById(ViewIds.order_title)).getText().toString());
    }

    @Test
    public void wechatPayOfferedEndsInSdkNotInstalledPath() throws Exception {
        BaseApp app = startApp();
        UnifyPayVipActivity screen = vipScreenWithGoods();
        // Child 1 of the payments group is the WeChat choice, as the label check confirms.
        RadioButton wechat = (RadioButton) screen.paymentsLayout.getChildAt(1);
        assertEquals(app.getString(R.string.WECHAT), wechat.getText().toString());
        wechat.performClick();
        screen.payButton.performClick();
        // the real SDK finds no WeChat app: the payment fails and the order waits unpaid
        String failed = app.getString(R2.yfpy_unify_pay_vip_toast_pay_failed);
        AppDriver.waitUntil(() -> failed.equals(toastText()), 10000);
        PayOrder order = recentOrders(app).get(0);
        // The order records WECHAT_APP as its method even though the payment failed.
        assertEquals("WECHAT_APP", order.getPayMethod());
        assertEquals("WAITING_PAY", order.getStatus());
    }

    @Test
    public void donationCreatesOrderListedWithAmount() throws Exception {
        BaseApp app = startApp();
        UnifyDonateActivity screen = Robolectric.buildActivity(UnifyDonateActivity.class).setup().get();
        AppDriver.waitUntil(() -> screen.selectedItem != null, 10000);
        screen.donateButton.performClick();
        // The donation screen reports a failed payment with pay_failed, not with the VIP screen's
        // message.
        AppDriver.waitUntil(() -> app.getString(R2.pay_failed).equals(toastText()), 10000);

        List<PayOrder> orders = recentOrders(app);
        assertEquals(1, orders.size());
        assertEquals("A cup of coffee", orders.get(0).title);
        // The amount is checked as the order stores it.
        assertEquals(600, orders.get(0).amount);
        assertEquals("WAITING_PAY", orders.get(0).getStatus());
    }

    @Test
    @Config(qualifiers = "television")
    public void orderMarkedPaidGivesSuccessAndVip() throws Exception {
        BaseApp app = startApp();
        UnifyPayVipActivity screen = vipScreenWithGoods();
        screen.payButton.performClick();
        // no payment app on a television: the order is paid by scanning a QR code
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof QrCodeDialog, 10000);
        // Each call to recentOrders runs its own wait, so it can be polled inside this outer wait.
        AppDriver.waitUntil(() -> recentOrders(app).size() == 1, 10000);
        PayOrder order = recentOrders(app).get(0);
        // Paying by QR code on a television gives the order ALIPAY_WAP as its method.
        assertEquals("ALIPAY_WAP", order.getPayMethod());
        assertFalse(app.getConsent().isVip());

        // markPaid is true only for a waiting order, so this also proves the order was still
        // unpaid.
        assertTrue(Payments.markPaid(AppDriver.server, order.orderNo));
        String success = app.getString(R2.yfpy_unify_pay_vip_text_purchase_success);
        // Each poll advances the main looper by 500 ms, so the app's scheduled status check gets
        // to run.
        AppDriver.waitUntil(() -> {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // the app polls every 2 s
            Dialog d = ShadowDialog.getLatestDialog();
            TextView msg = d instanceof AlertDialog ? d.findViewById(android.R.id.message) : null;
            return msg != null && msg.getText().toString().startsWith(success);
        }, 15000);
        AppDriver.waitUntil(() -> app.getConsent().isVip(), 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noPayMethodGetsScreensMessage() throws Exception {
        // The server is started first, so its config can be changed before the app launches and
        // reads it.
        BackendServer server = AppDriver.startBackend();
        server.setConfigValue("can_ali_pay", false);
        server.setConfigValue("can_wx_pay", false);
        // INSTANCE is cleared here and again in finally, and both config values are restored. The
        // static server and manager then leave this test as the other tests expect them.
        PayManager.INSTANCE = null;
        try {
            BaseApp app = startApp();
            UnifyPayVipActivity screen = vipScreenWithGoods();
            // With both methods off, the screen lists no payment choice.
            assertEquals(0, screen.paymentsLayout.getChildCount());
            screen.payButton.performClick();
            // The tap is refused before any order is made, and the next line confirms that.
            assertEquals(app.getString(R2.yfpy_unify_pay_vip_toast_select_pay_method), toastText());
            assertTrue(recentOrders(app).isEmpty());
        } finally {
            server.setConfigValue("can_ali_pay", true);
            server.setConfigValue("can_wx_pay", true);
            PayManager.INSTANCE = null;
        }
    }
}

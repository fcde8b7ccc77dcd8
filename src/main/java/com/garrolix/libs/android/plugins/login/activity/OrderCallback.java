/*
 * Relays a payment outcome back to the cart activity that started it. Success hands the order to
 * the activity and starts status polling; failure cancels the order and dismisses the progress
 * dialog.
 */
package com.garrolix.libs.android.plugins.login.activity;

import java.util.Map;

import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.PayOrder;
import unnamed.R2;

public class OrderCallback implements PayCallback {
    private final PayOrder order;
    private final UnifyScoreMallCartActivity scoreMallCartActivity;

    public OrderCallback(UnifyScoreMallCartActivity scoreMallCartActivity, PayOrder order) {
        this.order = order;
        this.scoreMallCartActivity = scoreMallCartActivity;
    }

    @Override
    public void onPaySuccess(String tradeNo, Map<String, Object> result) {
        UnifyScoreMallCartActivity.setOrder(scoreMallCartActivity, order);
        // Passes 10 as the retry count, so the order is queried up to 11 times, about two seconds
        // apart, before the check gives up.
        UnifyScoreMallCartActivity.pollOrderStatusFor(scoreMallCartActivity, order.getOrderId(), order.getAccountId(), 10);
    }

    @Override
    public void onPayFailed(String tradeNo, int errorCode, String errorMessage) {
        // Only error codes 1, 2 and 4 show a toast; the order is cancelled for every code, and the
        // cancel result is ignored.
        if (errorCode == 1 || errorCode == 2 || errorCode == 4) {
            scoreMallCartActivity.toastError(R2.pay_failed);
        }
        PayManager.getInstance().cancelOrder(UnifyScoreMallCartActivity.getAppFor(scoreMallCartActivity), order.getOrderId(), UnifyScoreMallCartActivity.getAppForOrder(scoreMallCartActivity).getConsent().getId(), (success, result) -> {
        });
        scoreMallCartActivity.hideProgressDialog();
    }
}

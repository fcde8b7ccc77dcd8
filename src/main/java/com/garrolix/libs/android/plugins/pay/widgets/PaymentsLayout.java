/*
 * Builds one radio button for each pay method in METHODS that PayManager can provide, in METHODS
 * order, and reports changes through OnPayMethodChangedListener. payMethods holds each button's
 * method at the same index as the button. getPayMethod relies on this to map the checked button
 * back to its method name.
 */
package com.garrolix.libs.android.plugins.pay.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.PayManager;
import unnamed.R;

/**
 * Radio list of the pay methods PayManager has providers for (Alipay, WeChat, Google Play, in
 * that order). The first one is selected at start; getPayMethod is null when there is none.
 */
public class PaymentsLayout extends RadioGroup {
    /**
     * The order here is the order of the buttons on screen.
     */
    public static final String[] METHODS = {"ALIPAY_APP", "WECHAT_APP", "GOOGLE_PLAY"};

    public interface OnPayMethodChangedListener {
        void onPayMethodChanged(boolean selected, String payMethod);
    }

    public List<String> payMethods = new ArrayList<>();
    public OnPayMethodChangedListener listener = null;

    public PaymentsLayout(Context context) {
        this(context, null);
    }

    public PaymentsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        List<String> available = PayManager.getInstance().getProviderNames();
        for (String method : METHODS) {
            if (available.contains(method)) {
                RadioButton button = new RadioButton(context);
                button.setId(generateViewId());
                button.setText(getLabel(method));
                addView(button);
                payMethods.add(method);
            }
        }
        // The first button is checked before the change listener is installed, so this starting
        // selection is never reported.
        if (getChildCount() > 0) {
            check(getChildAt(0).getId());
        }
        setOnCheckedChangeListener((group, checkedId) -> {
            if (listener != null) {
                String payMethod = getPayMethod();
                // selected is false, and the method null, when no button is checked.
                listener.onPayMethodChanged(payMethod != null, payMethod);
            }
        });
    }

    public String getLabel(String method) {
        if ("ALIPAY_APP".equals(method)) {
            return getContext().getString(R.string.ALIPAY);
        } else if ("WECHAT_APP".equals(method)) {
            return getContext().getString(R.string.WECHAT);
        }
        // Of the METHODS entries, only GOOGLE_PLAY reaches this fixed label.
        return "Google Play";
    }

    public void setOnPayMethodChangedListener(OnPayMethodChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The checked method, or null when none is checked.
     */
    public String getPayMethod() {
        for (int i = 0; i < getChildCount(); i++) {
            // The buttons are the only children, and each was added together with its method, so
            // child i maps to payMethods entry i.
            if (getChildAt(i).getId() == getCheckedRadioButtonId()) {
                return payMethods.get(i);
            }
        }
        return null;
    }
}

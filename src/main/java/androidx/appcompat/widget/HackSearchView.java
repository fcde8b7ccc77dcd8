package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * SearchView whose clear ("x") button can take an extra listener. It lives in SearchView's package
 * to reach the button and the clear action, which SearchView keeps package-private.
 */
public class HackSearchView extends SearchView {

    public HackSearchView(Context context) {
        super(context);
    }

    public HackSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The button still clears the query as before, then calls the listener.
     */
    public void setOnClearTextButtonListener(View.OnClickListener listener) {
        mCloseButton.setOnClickListener(v -> {
            onCloseClicked();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}

package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A short sideways shake that points the user at a field to fix.
     */
    public static void shake(View view) {
        if (view == null) return;
        TranslateAnimation anim = new TranslateAnimation(0, 12 * view.getResources().getDisplayMetrics().density, 0, 0);
        anim.setDuration(500);
        anim.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(anim);
    }

    /**
     * Blinks the view three times.
     */
    public static void highlight(View view) {
        if (view == null) return;
        AlphaAnimation anim = new AlphaAnimation(1f, 0.2f);
        anim.setDuration(150);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(5);
        view.startAnimation(anim);
    }

    /**
     * Focuses the view and, for a text field, opens the keyboard.
     */
    public static void requestFocus(View view) {
        if (view == null) return;
        view.requestFocus();
        if (view instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The direct child of group with the id, or null.
     */
    public static View findChildById(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == id) return child;
        }
        return null;
    }
}

/*
 * Converts between density-independent pixels and screen pixels using the display density,
 * rounding to the nearest whole pixel; dp2px is the same as dpToPx.
 */
package unnamed;

import android.content.Context;

public final class DimenUtils {

    private DimenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}

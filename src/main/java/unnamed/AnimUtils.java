package unnamed;

import android.view.View;

/**
 * The shake that points the user at a field to fix (ViewUtils.shake under the name these screens use).
 */
public final class AnimUtils {

    private AnimUtils() {
    }

    public static void shake(View view) {
        ViewUtils.shake(view);
    }
}

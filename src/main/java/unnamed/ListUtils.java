package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Lets a list inside a scrolling parent scroll together with it.
     */
    public static void setNestedScrollingEnabled(View list, boolean enabled) {
        ViewCompat.setNestedScrollingEnabled(list, enabled);
    }
}

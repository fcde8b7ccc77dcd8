/*
 * Maps the names callers use to integer color values. The eleven numbered fields hold literal
 * numbers. The named fields copy the matching R.color entries when the class is first initialized,
 * and single-letter names are kept exactly as callers use them. Nothing here resolves a color; it
 * only supplies the ids.
 */
package unnamed;

public abstract class ColorIds {
    /**
     * These numbered values are plain literals with no link to R, so they are not updated when the
     * generated resource table is.
     */
    public static int COLOR_1 = 2131099723;
    public static int COLOR_2 = 2131099805;
    public static int COLOR_3 = 2131099825;
    public static int COLOR_4 = 2131099826;
    public static int COLOR_5 = 2131099829;
    public static int COLOR_6 = 2131099833;
    public static int COLOR_7 = 2131099838;
    public static int COLOR_8 = 2131099840;
    public static int COLOR_9 = 2131099841;
    public static int COLOR_10 = 2131099842;
    public static int COLOR_11 = 2131099843;

    // Names the callers use, as aliases of aapt's R.
    public static int accent = R.color.accent;
    public static int c = R.color.button_disabled;
    public static int d = R.color.status_done;
    public static int divider = R.color.divider;
    public static int f = R.color.status_default;
    public static int highlight = R.color.highlight;
    public static int j = R.color.status_running;
    public static int k = R.color.status_failed;
    public static int primary = R.color.primary;
    public static int score_positive = R.color.score_positive;
    public static int score_remaining = R.color.score_remaining;
    public static int score_used = R.color.score_used;
    public static int secondary = R.color.secondary;
    public static int text_highlight = R.color.text_highlight;
    public static int text_normal = R.color.text_normal;
    public static int text_primary = R.color.text_primary;
    public static int text_secondary = R.color.text_secondary;
    public static int text_selected = R.color.text_selected;
    public static int text_success = R.color.text_success;
    public static int text_warning = R.color.text_warning;
    public static int vipActive = R.color.vipActive;
    public static int vipInactive = R.color.vipInactive;
    public static int yfpy_frame_C2 = R.color.yfpy_frame_C2;
    public static int yfpy_frame_C4 = R.color.yfpy_frame_C4;
    public static int yfpy_frame_C5 = R.color.yfpy_frame_C5;
    public static int yfpy_theme_primary = R.color.yfpy_theme_primary;
}

package unnamed;

/**
 * The app's R.array resources under the names its callers use (aliases of aapt's R).
 */
public abstract class ToolMenuItems {
    public static int cover_sources = R.array.cover_sources;
    public static int delete_options = R.array.delete_options;
    public static int deleteOptions = R.array.deleteOptions;
    public static int item_actions = R.array.item_actions;
    public static int items = R.array.items;
    public static int RATIO_LABELS = R.array.RATIO_LABELS;
    public static int RATIO_VALUES = R.array.RATIO_VALUES;
    public static int watermark_types = R.array.watermark_types;
}

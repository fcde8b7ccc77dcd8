package unnamed;

/**
 * Static int aliases of R.id view ids, copied once when the class is first initialized.
 */
public abstract class ResourceIds2 {
    public static int buttonCancelDialog = R.id.button_cancel_dialog;
    public static int buttonNegativeDialog = R.id.button_negative_dialog;
    public static int buttonPositiveDialog = R.id.button_positive_dialog;
    public static int imageSwitchIcon = R.id.image_switch_icon;
    public static int imageView = R.id.image_view;
    public static int llCountDownRoot = R.id.ll_count_down_root;
    public static int textViewContent = R.id.text_view_content;
    public static int textViewError = R.id.text_view_error;
    public static int textViewRemovable = R.id.text_view_removable;
    public static int textViewSwitch = R.id.text_view_switch;
}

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

    // Names the callers use, as aliases of aapt's R.
    public static int a = R.menu.md5_change;
    public static int accountCenter = R.id.accountCenter;
    public static int announcementText = R.id.announcementText;
    public static int appBarLayout = R.id.appBarLayout;
    public static int avatarImage = R.id.avatarImage;
    public static int carouselView = R.id.carouselView;
    public static int collapsingToolbar = R.id.collapsingToolbar;
    public static int gridView = R.id.gridView;
    public static int iconImage = R.id.iconImage;
    public static int menu_tts = R.menu.menu_tts;
    public static int menu_watermark_templates = R.menu.menu_watermark_templates;
    public static int menuAccount = R.id.menuAccount;
    public static int menuAvatarImage = R.id.menuAvatarImage;
    public static int menuVip = R.id.menuVip;
    public static int text = R.id.text;
    public static int toolbar = R.id.toolbar;
    public static int vipMarkImage = R.id.vipMarkImage;
}

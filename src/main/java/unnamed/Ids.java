package unnamed;

/**
 * The app's R.id resources under the names its callers use (aliases of aapt's R).
 */
public abstract class Ids {
    public static int account_edit = R.id.account_edit;
    public static int ad_container = R.id.ad_container;
    public static int add_image = R.id.add_image;
    public static int contact_edit = R.id.contact_edit;
    public static int content_edit = R.id.content_edit;
    public static int custom_type_edit = R.id.custom_type_edit;
    public static int image_container = R.id.image_container;
    public static int submit = R.id.submit;
    public static int type_spinner = R.id.type_spinner;
}

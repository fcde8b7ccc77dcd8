/*
 * Maps the names callers use to integer view ids. The three numbered fields hold literal numbers.
 * The named fields copy the matching R.id entries when the class is first initialized.
 */
package unnamed;

public abstract class IdRes {
    /**
     * These literals have no link to R, so they are not updated when the generated table is.
     */
    public static int ID_1 = 2131361796;
    public static int ID_2 = 2131361797;
    public static int ID_3 = 2131361799;

    // Names the callers use, as aliases of aapt's R.
    public static int action_icon = R.id.action_icon;
    public static int banner_container = R.id.banner_container;
    public static int checkbox = R.id.checkbox;
    public static int count_view = R.id.count_view;
    public static int empty_view = R.id.empty_view;
    public static int filter_group_view = R.id.filter_group_view;
    public static int help_view = R.id.help_view;
    public static int id = R.id.id;
    public static int image = R.id.image;
    public static int list_view = R.id.list_view;
    public static int submit_view = R.id.submit_view;
    public static int subtitle = R.id.subtitle;
    public static int title = R.id.title;
}

package unnamed;

/**
 * The app's R.menu resources under the names its callers use (aliases of aapt's R).
 */
public abstract class MenuRes {
    public static int main = R.menu.main;
    public static int menu_album_picker = R.menu.menu_album_picker;
    public static int recordMenu = R.menu.record_menu;
    public static int sttMenu = R.menu.stt_menu;
    public static int x_lib_android_plugin_menu_submit = R.menu.x_lib_android_plugin_menu_submit;
}

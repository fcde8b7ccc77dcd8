package unnamed;

/**
 * The app's R.string resources under the names its callers use (aliases of aapt's R).
 */
public abstract class StringRes2 {
    public static int agree = R.string.agree;
    public static int album_item_count = R.string.album_item_count;
    public static int audio = R.string.audio;
    public static int cancel = R.string.cancel;
    public static int choose_source = R.string.choose_source;
    public static int choose_storage = R.string.choose_storage;
    public static int close = R.string.close;
    public static int confirm = R.string.confirm;
    public static int crop_image = R.string.crop_image;
    public static int deep_search = R.string.deep_search;
    public static int deep_search_notice = R.string.deep_search_notice;
    public static int deep_searching = R.string.deep_searching;
    public static int disagree = R.string.disagree;
    public static int failure_title = R.string.failure_title;
    public static int file = R.string.file;
    public static int file_provider_authorities = R.string.file_provider_authorities;
    public static int from_folders = R.string.from_folders;
    public static int go_authorize = R.string.go_authorize;
    public static int hint_title = R.string.hint_title;
    public static int icon_error = R.string.icon_error;
    public static int icon_info = R.string.icon_info;
    public static int icon_success = R.string.icon_success;
    public static int icon_warning = R.string.icon_warning;
    public static int image_not_found = R.string.image_not_found;
    public static int invalid_parameter = R.string.invalid_parameter;
    public static int loading = R.string.loading;
    public static int max_select_count = R.string.max_select_count;
    public static int mode_grid = R.string.mode_grid;
    public static int mode_list = R.string.mode_list;
    public static int need_all_files_permission = R.string.need_all_files_permission;
    public static int no_item_selected = R.string.no_item_selected;
    public static int open_settings_failed = R.string.open_settings_failed;
    public static int permission_denied_message = R.string.permission_denied_message;
    public static int permission_denied_title = R.string.permission_denied_title;
    public static int permission_request_message = R.string.permission_request_message;
    public static int permission_request_title = R.string.permission_request_title;
    public static int pick_from_folders_tip = R.string.pick_from_folders_tip;
    public static int select_media = R.string.select_media;
    public static int selection_limit_reached = R.string.selection_limit_reached;
    public static int server_start_failed = R.string.server_start_failed;
    public static int share_chooser_title = R.string.share_chooser_title;
    public static int video = R.string.video;
    public static int web_file_server = R.string.web_file_server;
    public static int wifi_unavailable = R.string.wifi_unavailable;
    public static int file_open_failed = R.string.file_open_failed;
    public static int all_media = R.string.all_media;
}

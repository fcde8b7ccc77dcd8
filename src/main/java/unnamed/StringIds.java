/*
 * Maps the names callers use for text to integer ids. STRING_1 holds a literal number. Every other
 * field copies the R.string entry of the same name when the class is first initialized, so
 * renaming a resource means renaming its field here. Nothing in the class reads, formats or checks
 * text; it only hands out ids. The names cover file actions, pickers, permission tips, sorting,
 * view modes and web transfer.
 */
package unnamed;

public abstract class StringIds {
    /**
     * This literal has no link to R, so it is not updated when the generated table is.
     */
    public static int STRING_1 = 2132017497;

    // Names the callers use, as aliases of aapt's R.
    public static int ADD_FILES = R.string.ADD_FILES;
    public static int ALERT_TITLE = R.string.ALERT_TITLE;
    public static int CANCEL = R.string.CANCEL;
    public static int CONFIRM = R.string.CONFIRM;
    public static int CONFIRM_DELETE_FILE = R.string.CONFIRM_DELETE_FILE;
    public static int CONFIRM_DELETE_SELECTED = R.string.CONFIRM_DELETE_SELECTED;
    public static int DELETING = R.string.DELETING;
    public static int FILE_ALREADY_EXISTS = R.string.FILE_ALREADY_EXISTS;
    public static int FILE_LIBRARY_TITLE = R.string.FILE_LIBRARY_TITLE;
    /**
     * Like its neighbors, this holds an id, not the authority text itself.
     */
    public static int FILE_PROVIDER_AUTHORITIES = R.string.FILE_PROVIDER_AUTHORITIES;
    public static int FOLDER_NOT_WRITABLE = R.string.FOLDER_NOT_WRITABLE;
    public static int ICON_AUDIO = R.string.ICON_AUDIO;
    public static int ICON_FILE = R.string.ICON_FILE;
    public static int ICON_VIDEO = R.string.ICON_VIDEO;
    public static int IMPORTING_FILE = R.string.IMPORTING_FILE;
    public static int INVALID_FILE_NAME = R.string.INVALID_FILE_NAME;
    public static int MANAGE_STORAGE_PERMISSION_TIP = R.string.MANAGE_STORAGE_PERMISSION_TIP;
    public static int MAX_FILES_LIMIT = R.string.MAX_FILES_LIMIT;
    public static int NOTHING_TO_DELETE = R.string.NOTHING_TO_DELETE;
    public static int OPEN_DOCUMENT_FAILED = R.string.OPEN_DOCUMENT_FAILED;
    public static int OPEN_IN_FILE_MANAGER = R.string.OPEN_IN_FILE_MANAGER;
    public static int OPEN_PICKER_FAILED = R.string.OPEN_PICKER_FAILED;
    public static int PERMISSION_DENIED_TIP = R.string.PERMISSION_DENIED_TIP;
    public static int PERMISSION_REQUEST_TIP = R.string.PERMISSION_REQUEST_TIP;
    public static int PICK_FROM_DOCUMENTS = R.string.PICK_FROM_DOCUMENTS;
    public static int PICK_FROM_GALLERY = R.string.PICK_FROM_GALLERY;
    public static int PICK_WITH_FILE_PICKER = R.string.PICK_WITH_FILE_PICKER;
    public static int RENAME = R.string.RENAME;
    public static int RENAME_FAILED = R.string.RENAME_FAILED;
    public static int RENAME_SUCCESS = R.string.RENAME_SUCCESS;
    public static int ROOT_PATH_MISSING = R.string.ROOT_PATH_MISSING;
    public static int SELECT_FILES_FIRST = R.string.SELECT_FILES_FIRST;
    public static int SORT_BY = R.string.SORT_BY;
    public static int SUPPORTED_EXTENSIONS = R.string.SUPPORTED_EXTENSIONS;
    public static int VIEW_MODE_GRID = R.string.VIEW_MODE_GRID;
    public static int VIEW_MODE_LIST = R.string.VIEW_MODE_LIST;
    public static int WEB_TRANSFER = R.string.WEB_TRANSFER;
}

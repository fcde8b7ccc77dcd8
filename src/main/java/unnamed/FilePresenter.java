package unnamed;

/**
 * Lists the files of a folder for the file library and prepares their thumbnails.
 */
public interface FilePresenter {
    /**
     * Lists the files of the folder in the background and hands them to the listener.
     */
    void load(String rootPath);

    /**
     * Fills in the item's thumbnail, size and duration; runs on the caller's (background) thread.
     */
    void prepareThumb(FileItem item);
}

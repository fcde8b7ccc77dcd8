package unnamed;

/**
 * Finds the media the album picker shows: from the media store, or by scanning a storage folder.
 */
public interface ImagePresenter {

    void loadAlbums(String[] extensions);

    void deepSearch(String[] extensions, String rootPath, String[] excludePaths);

    boolean supportsDeepSearch();

    /**
     * Fills in a video's or audio's size, duration and thumbnail; runs on a background thread.
     */
    void loadMediaInfo(MediaItem item);
}

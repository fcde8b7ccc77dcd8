package unnamed;

import java.util.List;

/**
 * Receives the files a FilePresenter has listed; called on a background thread.
 */
public interface FileLoadListener {
    void onFilesLoaded(List<FileItem> files);
}

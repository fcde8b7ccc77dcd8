package unnamed;

import java.util.List;

/**
 * View side of MediaPresenter, implemented by the editing screens: the media info of the loaded
 * file (null when it can't be read) and the record lists.
 */
public interface ReverseCallback {

    void onListLoaded(List list);

    void onMediaInfoLoaded(FileInfo fileInfo);

    void onListUpdated(List list);
}

package unnamed;

import com.garrolix.vcompress.CApp;

import java.util.Collections;

/**
 * Loads the media info of a file off the UI thread and hands it to the view; saves the records of
 * finished results in the app database.
 */
public class MediaPresenter implements RecordManager {

    protected BaseApp app;
    private final ReverseCallback callback;

    public MediaPresenter(BaseApp app, ReverseCallback view) {
        this.app = app;
        this.callback = view;
    }

    @Override
    public void loadMediaInfo(String path) {
        AsyncExecutor.execute(() -> callback.onMediaInfoLoaded(MediaHelper.loadFileInfo(path)));
    }

    @Override
    public void addRecord(RecordItem item) {
        new RecordDao(((CApp) app).getDatabase()).insert(item);
        callback.onListUpdated(Collections.singletonList(item));
    }
}

package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.garrolix.vcompress.CApp;

import java.util.Collections;

/**
 * Loads the media info of a file off the UI thread and hands it to the view on the UI thread, then
 * starts the preview of a player screen, which is built from that info; saves the records of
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
        Handler ui = new Handler(Looper.getMainLooper());
        AsyncExecutor.execute(() -> {
            FileInfo info = MediaHelper.loadFileInfo(path);
            ui.post(() -> {
                callback.onMediaInfoLoaded(info);
                if (callback instanceof PreviewBaseActivity && !((PreviewBaseActivity) callback).isFinishing()) {
                    ((PreviewBaseActivity) callback).restartPlayer();
                }
            });
        });
    }

    @Override
    public void addRecord(RecordItem item) {
        new RecordDao(((CApp) app).getDatabase()).insert(item);
        callback.onListUpdated(Collections.singletonList(item));
    }
}

package unnamed;

import com.garrolix.vcompress.CApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the records of the app database, newest first, each with the media info of its file.
 */
public class LocalRecordPresenterImpl implements RecordPresenter {

    private final BaseApp app;
    private final RecordsLoadView view;

    public LocalRecordPresenterImpl(BaseApp app, RecordsLoadView view) {
        this.app = app;
        this.view = view;
    }

    @Override
    public void load() {
        AsyncExecutor.execute(() -> {
            List<RecordListEntry> entries = new ArrayList<>();
            for (RecordItem item : new RecordDao(((CApp) app).getDatabase()).list(0)) {
                RecordListEntry entry = RecordListEntry.of(item);
                FileInfo info = FileTypes.exists(item.getFile()) ? MediaHelper.loadFileInfo(item.getFile().getAbsolutePath()) : null;
                if (info != null) {
                    entry.setMediaInfo(info);
                }
                entries.add(entry);
            }
            view.onRecordsLoaded(entries);
        });
    }
}

package unnamed;

import java.util.List;

/**
 * What RemoteRecordPresenter reports to the remote records screen: a loaded page of tasks (with
 * its page index and whether more pages follow) and a deleted task.
 */
public interface RemoteRecordsCallback extends ToastAlertHost {

    void onLoadedRecords(List list);

    void onPageLoaded(int page, boolean hasMore, List list);

    void onRecordsUpdated(List records);

    void onRecordDeleted(Long id);

    void onFileInfo(FileInfo fileInfo);
}

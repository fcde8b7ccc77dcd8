package unnamed;

/**
 * The remote task records of the signed-in account: pages of tasks, newest first, and deletion.
 */
public interface RemoteRecordPresenter {

    void loadPage(int page);

    void deleteRecord(Long id);
}

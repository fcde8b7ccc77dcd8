package unnamed;

import java.util.List;

/**
 * View side of the local records presenter: the records, newest first, as RecordListEntry rows.
 */
public interface RecordsLoadView {

    void onRecordsLoaded(List list);
}

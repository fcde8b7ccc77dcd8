package unnamed;

/**
 * What the editing screens ask of their presenter: load the media info of a file and add a record
 * of a result.
 */
public interface RecordManager {

    void loadMediaInfo(String path);

    void addRecord(RecordItem item);
}

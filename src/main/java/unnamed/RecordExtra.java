package unnamed;

import android.content.Context;

/**
 * A second file kept with a record (reached through a Uri), removed together with the record's
 * files when the user deletes both.
 */
public class RecordExtra {

    private final MediaFile file;

    public RecordExtra(MediaFile file) {
        this.file = file;
    }

    public boolean canDelete(Context context) {
        return file != null && file.exists(context);
    }

    public boolean delete(Context context) {
        return file.delete(context);
    }
}

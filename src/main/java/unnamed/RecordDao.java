/*
 * Stores records in one SQLCipher table keyed by an autoincrement id. createTable must run before
 * any other call. insert, update and delete each touch the row chosen by the item's id, and list
 * rebuilds RecordItems from the rows.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The records table of the app database.
 */
public class RecordDao {

    public static final String TABLE = "records";

    private final SQLiteDatabase db;

    public RecordDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on every open without error when the table already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, path TEXT, create_time INTEGER)");
    }

    /**
     * Inserts the record and sets its id; with the "auto save to album" setting on (the default) its
     * file is first exported to the gallery as well.
     */
    public long insert(RecordItem item) {
        BaseApp app = BaseApp.getInstance();
        if (item.getFile() != null && PrefsCache.getInstance(app).getBoolean("PREF_KEY_AUTO_SAVE_TO_ALBUM", true)) {
            AppUtils.exportToGallery(app, item.getFile());
        }
        // insert returns the new row id, or -1 when the insert fails; either way it becomes the
        // item's id.
        long id = db.insert(TABLE, null, values(item));
        item.setId(id);
        return id;
    }

    public int update(RecordItem item) {
        // Returns the number of rows changed: 0 when no row has this id.
        return db.update(TABLE, values(item), "id = ?", new String[]{String.valueOf(item.getId())});
    }

    public int delete(RecordItem item) {
        return db.delete(TABLE, "id = ?", new String[]{String.valueOf(item.getId())});
    }

    /** All records, newest first; type 0 means every type. */
    public List<RecordItem> list(int type) {
        List<RecordItem> items = new ArrayList<>();
        // The type is bound as a string argument. Ties in create_time fall back to the higher id,
        // so of two records made in the same millisecond the later insert comes first.
        Cursor c = type == 0
                ? db.rawQuery("SELECT id, type, path, create_time FROM " + TABLE + " ORDER BY create_time DESC, id DESC", null)
                : db.rawQuery("SELECT id, type, path, create_time FROM " + TABLE + " WHERE type = ? ORDER BY create_time DESC, id DESC", new String[]{String.valueOf(type)});
        try {
            while (c.moveToNext()) {
                RecordItem item = new RecordItem();
                // Columns are read by position, matching the SELECT list order: id, type, path,
                // create_time.
                item.setId(c.getLong(0));
                item.setType(c.getInt(1));
                item.setFile(c.isNull(2) ? null : new File(c.getString(2)));
                item.setCreateTime(c.getLong(3));
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    private static ContentValues values(RecordItem item) {
        ContentValues v = new ContentValues();
        v.put("type", item.getType());
        v.put("path", item.getFile() == null ? null : item.getFile().getAbsolutePath());
        v.put("create_time", item.getTime());
        return v;
    }
}

package unnamed;

import android.content.ContentValues;

import com.garrolix.vcompress.entity.FormatItem;

import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Codec and sample-rate choices of the format config, kept apart by type in one table.
 */
public class FormatItemDao {
    public final SQLiteDatabase db;

    public FormatItemDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS format_item (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT, value TEXT)");
    }

    /**
     * The rows of the given type are swapped for the list in one transaction.
     */
    public void replaceAll(List<FormatItem> items, int type) {
        db.beginTransaction();
        try {
            db.delete("format_item", "type = ?", new String[]{String.valueOf(type)});
            for (FormatItem item : items) {
                ContentValues cv = new ContentValues();
                cv.put("type", type);
                cv.put("name", item.name);
                cv.put("value", item.value);
                db.insert("format_item", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

/*
 * Stores Format entries in a SQLCipher table keyed by the format column. Both saves use replace,
 * so saving an existing key deletes the old row and inserts a new one, which normally moves it to
 * the end of queryAll's rowid order. createTable must run on the database before the other methods
 * are used.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.garrolix.vcompress.entity.Format;

import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * The formats of the format config, one row per muxer; saving a muxer again replaces its row.
 */
public class FormatDao {
    public final SQLiteDatabase db;

    public FormatDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS format (format TEXT PRIMARY KEY, name TEXT, ext TEXT)");
    }

    public void saveAll(List<Format> formats) {
        // All rows go in one transaction: if any row throws, endTransaction runs without
        // setTransactionSuccessful, and every row of the batch is rolled back.
        db.beginTransaction();
        try {
            for (Format f : formats) {
                ContentValues cv = new ContentValues();
                cv.put("format", f.format);
                cv.put("name", f.name);
                cv.put("ext", f.ext);
                db.replace("format", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void save(Format f) {
        ContentValues cv = new ContentValues();
        cv.put("format", f.format);
        cv.put("name", f.name);
        cv.put("ext", f.ext);
        db.replace("format", null, cv);
    }

    public int delete(String format) {
        // Returns the number of rows removed, which is 0 when the format is not stored.
        return db.delete("format", "format = ?", new String[]{format});
    }

    public List<Format> queryAll() {
        List<Format> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT format, name, ext FROM format ORDER BY rowid", null);
        while (c.moveToNext()) {
            Format f = new Format();
            f.format = c.getString(0);
            f.name = c.getString(1);
            f.ext = c.getString(2);
            list.add(f);
        }
        c.close();
        return list;
    }
}

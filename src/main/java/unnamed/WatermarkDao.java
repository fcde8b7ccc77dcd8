/*
 * Maps Template objects to rows of the watermark table in a SQLCipher database. createTable makes
 * the table if it is absent. insert writes the new row id back into the template, update and
 * delete find rows by id, and queryAll reads every row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The watermark templates a user creates: a name, a type (1 text, 2 image), the text and its colour
 * or the image file, and the time range in seconds.
 */
public class WatermarkDao {
    /**
     * This column order fixes the cursor indexes queryAll reads, from 0 for id to 8 for
     * create_time, so change both together.
     */
    private static final String COLUMNS = "id, name, type, text, color, image_path, start_time, end_time, create_time";

    public final SQLiteDatabase db;

    public WatermarkDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS watermark (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, text TEXT, color TEXT, image_path TEXT, start_time REAL, end_time REAL, create_time INTEGER)");
    }

    /** Inserts the template and sets its id. */
    public long insert(Template t) {
        // The id returned by db.insert is stored on the template as is, including -1 when the
        // insert fails.
        t.id = db.insert("watermark", null, values(t));
        return t.id;
    }

    public int update(Template t) {
        // Overwrites every column except id and returns the rows changed, which is 0 when no row
        // has the template's id.
        return db.update("watermark", values(t), "id = ?", new String[]{String.valueOf(t.id)});
    }

    public int delete(long id) {
        return db.delete("watermark", "id = ?", new String[]{String.valueOf(id)});
    }

    /** All templates, oldest first. */
    public List<Template> queryAll() {
        List<Template> list = new ArrayList<>();
        // Ordering by the autoincrement id gives the order of insertion.
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM watermark ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                Template t = new Template();
                t.id = c.getLong(0);
                t.name = c.getString(1);
                t.type = c.getInt(2);
                t.text = c.getString(3);
                // A null colour in the row replaces Template's white default with null.
                t.color = c.getString(4);
                t.imagePath = c.getString(5);
                t.startTime = c.getDouble(6);
                t.endTime = c.getDouble(7);
                t.createTime = c.getLong(8);
                list.add(t);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * id is left out, so insert lets the database assign it and update never changes it.
     */
    private static ContentValues values(Template t) {
        ContentValues v = new ContentValues();
        v.put("name", t.name);
        v.put("type", t.type);
        v.put("text", t.text);
        v.put("color", t.color);
        v.put("image_path", t.imagePath);
        v.put("start_time", t.startTime);
        v.put("end_time", t.endTime);
        v.put("create_time", t.createTime);
        return v;
    }
}

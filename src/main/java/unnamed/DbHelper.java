package unnamed;

import android.database.Cursor;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * The plugin database (files/plg_db): the push messages the account screens list.
 */
public class DbHelper {
    public final SQLiteDatabase db;

    public DbHelper(SQLiteDatabase db) {
        this.db = db;
    }

    public static void init(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS push_message (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, create_time INTEGER, is_read INTEGER DEFAULT 0)");
    }

    /**
     * Time of the newest unread message, 0 when every message is read.
     */
    public long queryLastCheckTime() {
        Cursor c = db.rawQuery("SELECT MAX(create_time) FROM push_message WHERE is_read = 0", null);
        long time = c.moveToFirst() ? c.getLong(0) : 0L;
        c.close();
        return time;
    }
}

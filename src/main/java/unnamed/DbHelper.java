/*
 * Reads and writes the push_message table through a caller-supplied SQLCipher database. init
 * creates the table if it is missing and must run before any query. Every other method works on
 * that table: the read flag, paging newest first, and deletes.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin database (files/plg_db): the push messages the account screens list.
 */
public class DbHelper {
    public final SQLiteDatabase db;

    public DbHelper(SQLiteDatabase db) {
        this.db = db;
    }

    public static void init(SQLiteDatabase db) {
        // IF NOT EXISTS lets init run on every start without touching rows that are already
        // stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS push_message (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, icon TEXT, url TEXT, create_time INTEGER, is_read INTEGER DEFAULT 0)");
    }

    /**
     * Time of the newest unread message, 0 when every message is read.
     */
    public long queryLastCheckTime() {
        Cursor c = db.rawQuery("SELECT MAX(create_time) FROM push_message WHERE is_read = 0", null);
        // MAX over no unread rows yields one NULL row, which getLong reads as 0.
        long time = c.moveToFirst() ? c.getLong(0) : 0L;
        c.close();
        return time;
    }

    /**
     * Up to limit messages older than beforeTime, newest first; read 0 or 1 filters by read state,
     * -1 takes all.
     */
    public List<PushMessage> queryMessages(int read, long beforeTime, int limit) {
        String where = read < 0 ? "" : " AND is_read = ?";
        // Arguments must follow placeholder order: beforeTime, then read if filtering, then limit.
        // For read=1, beforeTime=1000 and limit=20 this gives {"1000","1","20"}.
        String[] args = read < 0 ? new String[]{"" + beforeTime, "" + limit} : new String[]{"" + beforeTime, "" + read, "" + limit};
        // The strict less-than lets a caller page backwards by passing the oldest create_time it
        // has already received.
        Cursor c = db.rawQuery("SELECT * FROM push_message WHERE create_time < ?" + where + " ORDER BY create_time DESC LIMIT ?", args);
        List<PushMessage> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new PushMessage(c));
        }
        c.close();
        return list;
    }

    public void update(PushMessage m) {
        ContentValues cv = new ContentValues();
        // Only the read flag is written back; title, content and other columns stay as stored.
        cv.put("is_read", m.isRead() ? 1 : 0);
        db.update("push_message", cv, "id = ?", new String[]{"" + m.getId()});
    }

    public void delete(PushMessage m) {
        db.delete("push_message", "id = ?", new String[]{"" + m.getId()});
    }

    public void deleteAll() {
        db.delete("push_message", null, null);
    }

    public void setAllRead(boolean read) {
        ContentValues cv = new ContentValues();
        cv.put("is_read", read ? 1 : 0);
        // A null where clause applies the flag to every row.
        db.update("push_message", cv, null, null);
    }
}

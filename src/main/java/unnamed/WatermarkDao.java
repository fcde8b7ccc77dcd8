package unnamed;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * The watermark templates a user creates (a name and a type, its content kept as JSON).
 */
public class WatermarkDao {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS watermark (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, content TEXT, create_time INTEGER)");
    }
}

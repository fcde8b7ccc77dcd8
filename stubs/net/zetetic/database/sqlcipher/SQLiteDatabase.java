/*
 * Stand-in for SQLCipher's net.zetetic.database.sqlcipher.SQLiteDatabase (sqlcipher-android).
 * The served AAR needs its bionic native library, which cannot run on the JVM, so this class hands
 * every call on to the platform's android.database.sqlite.SQLiteDatabase. The password is accepted
 * and not used: the file is a plain, unencrypted SQLite database.
 */
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;

import java.io.File;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The hook (SQLCipher's SQLiteDatabaseHook, called around the key) has nothing to act on here.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, android.database.sqlite.SQLiteDatabase.CursorFactory factory,
                                                      DatabaseErrorHandler errorHandler, Object hook) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(file.getPath(), factory,
                android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, errorHandler));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}

/*
 * Holds one inbox row, either filled field by field or read from a cursor positioned on a row.
 */
package unnamed;

import android.database.Cursor;

/**
 * A message of the local push inbox (table push_message of the plugin database).
 */
public class PushMessage {
    public long id;
    public String title;
    public String content;
    public String icon;
    public String url;
    public long createTime;
    public boolean read;

    /**
     * Used when the fields are set directly.
     */
    public PushMessage() {
    }

    /**
     * Columns are found by name, so the query's column order does not matter, but each of the
     * seven must be present or getColumnIndexOrThrow throws.
     */
    public PushMessage(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("id"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        content = c.getString(c.getColumnIndexOrThrow("content"));
        icon = c.getString(c.getColumnIndexOrThrow("icon"));
        url = c.getString(c.getColumnIndexOrThrow("url"));
        createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
        // The flag is stored as an integer; any nonzero value reads as true.
        read = c.getInt(c.getColumnIndexOrThrow("is_read")) != 0;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Same value as getCreateTime.
     */
    public long getReceiveTime() {
        return createTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}

/*
 * Reports the free space of shared storage and builds a text summary of a file. describeFile reads
 * the name and size from the content provider for content: paths. For file: and plain paths it
 * uses the file system and adds the path and modified time. It then asks MediaMetadataRetriever
 * for duration and picture size when the name looks like video or audio. Each lookup fails quietly
 * and just leaves its line out.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.util.Date;

public final class ErrorUtils {

    private ErrorUtils() {
    }

    /**
     * Bytes free for this app on shared storage, where outputs are written.
     */
    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /**
     * Lines of text about a file path or content Uri: name, size, date and, for media that the
     * platform can read, duration and picture size.
     */
    public static String describeFile(Context context, String path) {
        StringBuilder sb = new StringBuilder();
        String name = path;
        long size = -1;
        Uri uri = null;
        // A content path has no file to inspect, so the name and size come from the provider's
        // columns.
        if (path.startsWith("content:")) {
            uri = Uri.parse(path);
            try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int n = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int s = c.getColumnIndex(OpenableColumns.SIZE);
                    // An index of -1 means the provider has no such column; the path and size -1
                    // then stay as defaults.
                    if (n >= 0) name = c.getString(n);
                    if (s >= 0) size = c.getLong(s);
                }
            } catch (Exception ignored) {
            }
        } else {
            // A file: Uri is reduced to its path. A missing file gives size 0 and a modified time
            // of 0, which is the epoch.
            File f = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
            name = f.getName();
            size = f.length();
            sb.append("Path: ").append(f.getAbsolutePath()).append('\n');
            sb.append("Modified: ").append(StringUtils.formatDateTime(new Date(f.lastModified()))).append('\n');
        }
        // The name is inserted in front after the other lines are built, so it is always the first
        // line.
        sb.insert(0, "Name: " + name + "\n");
        if (size >= 0) {
            sb.append("Size: ").append(FileTypes.formatSize(size)).append('\n');
        }
        // The media check uses the name, so a content item is judged by its display name.
        if (FileTypes.isVideo(name) || FileTypes.isAudio(name)) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                // A content item is opened through its Uri and the context; anything else is
                // opened by the path string as given.
                if (uri != null) r.setDataSource(context, uri); else r.setDataSource(path);
                String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // The duration comes in milliseconds; for example, 90500 becomes 90.5 seconds for
                // formatDuration.
                if (d != null) sb.append("Duration: ").append(FormatUtils.formatDuration(Long.parseLong(d) / 1000.0)).append('\n');
                if (w != null && h != null) sb.append("Resolution: ").append(w).append('x').append(h).append('\n');
            } catch (Exception ignored) {
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        // trim removes the trailing newline after the last line.
        return sb.toString().trim();
    }
}

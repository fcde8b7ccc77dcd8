package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * A file or directory the user picked, as a plain path or through the document provider; the work
 * is done by androidx DocumentFile.
 */
public class MediaSource {
    public final DocumentFile file;

    public MediaSource(DocumentFile file) {
        this.file = file;
    }

    public static MediaSource fromFile(File f) {
        return new MediaSource(DocumentFile.fromFile(f));
    }

    public static MediaSource fromTreeUri(Context context, Uri uri) {
        DocumentFile df = DocumentFile.fromTreeUri(context, uri);
        return df == null ? null : new MediaSource(df);
    }

    /**
     * A tree uri gives the picked directory, any other document uri the single document.
     */
    public static MediaSource fromUri(Context context, Uri uri) {
        if (DocumentsContract.isTreeUri(uri)) {
            return fromTreeUri(context, uri);
        }
        DocumentFile df = DocumentFile.fromSingleUri(context, uri);
        return df == null ? null : new MediaSource(df);
    }

    public MediaSource findFile(String displayName) {
        DocumentFile df = file.findFile(displayName);
        return df == null ? null : new MediaSource(df);
    }

    /** A new file of that name; DocumentFile adds the extension of the mime type, so it is given the name without it. */
    public MediaSource createFile(String mimeType, String displayName) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (ext != null && displayName.endsWith("." + ext)) {
            displayName = displayName.substring(0, displayName.length() - ext.length() - 1);
        }
        DocumentFile df = file.createFile(mimeType, displayName);
        return df == null ? null : new MediaSource(df);
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    public Uri getUri() {
        return file.getUri();
    }

    public String getDisplayName() {
        return file.getName();
    }
}

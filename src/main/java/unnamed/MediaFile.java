/*
 * Wraps a Uri and chooses per operation by its scheme: file Uris go through java.io.File, any
 * other Uri through the content resolver and DocumentsContract. exists, delete and rename report
 * failure as false rather than throwing. Only rename changes the object, replacing uri and name on
 * success; length stays as captured at construction.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * A media file reached through a Uri: a plain file (file://) or a document provider entry
 * (content://), with the name and size known when it was listed.
 */
public class MediaFile {

    private Uri uri;
    private String name;
    /**
     * Captured at construction (File.length gives 0 for a missing file) and never refreshed.
     */
    private final long length;

    public MediaFile(Uri uri, String name, long length) {
        this.uri = uri;
        this.name = name;
        this.length = length;
    }

    public static MediaFile fromFile(File file) {
        return new MediaFile(Uri.fromFile(file), file.getName(), file.length());
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public long length() {
        return length;
    }

    public boolean exists(Context context) {
        if (UriUtils.isFileUri(uri)) {
            return new File(uri.getPath()).exists();
        }
        // A content Uri exists when it opens for reading; try-with-resources closes the
        // descriptor, and any exception, such as a missing document or no permission, gives false.
        try (android.os.ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return fd != null;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean delete(Context context) {
        if (UriUtils.isFileUri(uri)) {
            return new File(uri.getPath()).delete();
        }
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives the file a new display name in its folder; false when that fails.
     */
    public boolean rename(Context context, String newName) {
        try {
            Uri renamed;
            if (UriUtils.isFileUri(uri)) {
                File f = new File(uri.getPath());
                // The target keeps the same parent folder; renameTo returns false instead of
                // throwing, which leaves renamed null.
                File target = new File(f.getParentFile(), newName);
                renamed = f.renameTo(target) ? Uri.fromFile(target) : null;
            } else {
                // The provider may hand back a different Uri for the renamed document, so the
                // returned one replaces the old.
                renamed = DocumentsContract.renameDocument(context.getContentResolver(), uri, newName);
            }
            if (renamed == null) {
                return false;
            }
            // Fields change only after a successful rename, so on false uri and name still
            // describe the old file.
            uri = renamed;
            name = newName;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

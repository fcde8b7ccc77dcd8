/*
 * Null-safe checks on a Uri: whether its scheme is file, compared ignoring case, or whether
 * DocumentsContract recognises it as a document.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public final class UriUtils {

    private UriUtils() {
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isDocumentUri(Context context, Uri uri) {
        return uri != null && DocumentsContract.isDocumentUri(context, uri);
    }
}

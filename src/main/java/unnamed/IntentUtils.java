package unnamed;

import android.content.Context;
import android.net.Uri;

public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Offers the Uri to other apps through the share chooser.
     */
    public static boolean shareUri(Context context, Uri uri, String mimeType) {
        return ShareUtils.shareUri(context, uri, mimeType);
    }
}

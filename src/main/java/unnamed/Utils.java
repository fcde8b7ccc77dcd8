/*
 * Returns the description ErrorUtils.describeFile gives for the file at path.
 */
package unnamed;

import android.content.Context;

public final class Utils {

    private Utils() {
    }

    public static String getMediaInfo(Context context, String path) {
        return ErrorUtils.describeFile(context, path);
    }
}

package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Local copies of remote task outputs, kept in the cache folder under the key of their file name.
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    private static String fileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The cached copy of the output at path; null when there is none yet.
     */
    public static File getCachedFile(Context context, String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        String name = fileName(path);
        File file = AppFileUtils.createCacheFile(context, name, FileTypes.getFileKey(name), null);
        return FileTypes.isValidFile(file) ? file : null;
    }

    /**
     * Fetches the output at path (a URL, or a path on the app's server) into cacheFile.
     */
    public static void download(BaseApp app, String path, File cacheFile, DownloadCallback<File> callback) {
        String url = path.startsWith("http") ? path : app.resolveBaseUrl() + (path.startsWith("/") ? "" : "/") + path;
        Downloader.download(url, cacheFile, true, false, callback);
    }
}

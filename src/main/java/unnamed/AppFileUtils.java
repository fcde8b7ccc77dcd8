package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app's folders and file names. Outputs go to the save root: the app's own external files
 * folder when the "use in-app storage" setting is on (the default from Android 10, where shared
 * storage needs the media store), else a folder named after the app on shared storage. Work files
 * go to temp (one job's intermediates), process (segments) and cache (downloads) under the app's
 * cache folder. Command templates come from the plain asset scripts.json.
 */
public final class AppFileUtils {

    public static final String PREF_USE_IN_APP_STORAGE = "PREF_KEY_USE_IN_APP_STORAGE";
    public static final String PREF_FILE_NAME_TIMESTAMP = "PREF_KEY_FILE_NAME_TIMESTAMP";

    /** Badge colours by upper-cased extension, with and without the dot; "" is the fallback. */
    public static final Map<String, Integer> extColors = buildColors();
    public static final Map<String, Integer> extensionColors = extColors;
    public static final Map<String, Integer> typeColors = extColors;

    private static Context appContext;
    private static JSONObject scripts;

    private AppFileUtils() {
    }

    private static Map<String, Integer> buildColors() {
        Map<String, Integer> m = new HashMap<>();
        putColors(m, FileTypes.VIDEO_EXTENSIONS, 0xFF1E88E5);
        putColors(m, FileTypes.AUDIO_EXTENSIONS, 0xFF43A047);
        putColors(m, FileTypes.IMAGE_EXTENSIONS, 0xFFFB8C00);
        m.put("", 0xFF757575);
        return Collections.unmodifiableMap(m);
    }

    private static void putColors(Map<String, Integer> m, Set<String> exts, int color) {
        for (String e : exts) {
            String up = e.toUpperCase(Locale.US);
            m.put(up, color);
            m.put(up.substring(1), color);
        }
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Reveals nothing (see ErrorFormatter): the secret's name is handed back.
     */
    public static String getSecret(String name) {
        return name;
    }

    /**
     * The command template stored under name in assets/scripts.json (read once, after
     * initialize); null when there is none.
     */
    public static synchronized String getScript(String name) {
        if (scripts == null) {
            try (InputStream in = appContext.getAssets().open("scripts.json")) {
                scripts = JSON.parseObject(FileTypes.readText(in, "UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException("assets/scripts.json can not be read", e);
            }
        }
        return scripts.getString(name);
    }

    public static String loadScript(String name) {
        return getScript(name);
    }

    public static String readScript(String name) {
        return getScript(name);
    }

    public static boolean isUseInAppStorage(Context context) {
        return PrefsCache.getInstance(context).getBoolean(PREF_USE_IN_APP_STORAGE, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    private static File appFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static File appCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getSaveRootDir(Context context) {
        if (isUseInAppStorage(context)) {
            return mkdirs(new File(appFilesDir(context), "output"));
        }
        String label = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        return mkdirs(new File(Environment.getExternalStorageDirectory(), label.replaceAll("[\\\\/:*?\"<>|]", "_")));
    }

    public static String getSaveRootPath(Context context) {
        return getSaveRootDir(context).getAbsolutePath();
    }

    public static String getRootDir(Context context) {
        return getSaveRootPath(context);
    }

    public static String getOutputRootPath(Context context) {
        return getSaveRootPath(context);
    }

    public static File getTempDir(Context context) {
        return mkdirs(new File(appCacheDir(context), "temp"));
    }

    public static File getProcessDir(Context context) {
        return mkdirs(new File(appCacheDir(context), "process"));
    }

    public static File getCacheDir(Context context) {
        return mkdirs(new File(appCacheDir(context), "files"));
    }

    public static void ensureDirectories(Context context) {
        getSaveRootDir(context);
        getTempDir(context);
        getProcessDir(context);
        getCacheDir(context);
    }

    public static void clearTempDir(Context context) {
        FileTypes.clearDirectory(getTempDir(context));
    }

    /**
     * Drops what earlier runs left in temp and process.
     */
    public static void clearTempFiles(Context context) {
        FileTypes.clearDirectory(getTempDir(context));
        FileTypes.clearDirectory(getProcessDir(context));
    }

    private static String baseName(String name) {
        return name.substring(0, name.length() - FileTypes.getExtension(name).length());
    }

    private static String extension(String name, String ext) {
        if (StringUtils.isEmpty(ext)) {
            return FileTypes.getExtension(name);
        }
        return ext.startsWith(".") ? ext : "." + ext;
    }

    /**
     * Output file for inputName in the save root: base name, then suffix, then "_HHmmss" when the
     * file-name timestamp setting is on (the default), then ext (the input's extension when
     * null). A taken name gets "_1", "_2", ... before the extension.
     */
    public static File createOutputFile(Context context, String inputName, String suffix, String ext) {
        String name = baseName(inputName) + (suffix == null ? "" : suffix);
        if (PrefsCache.getInstance(context).getBoolean(PREF_FILE_NAME_TIMESTAMP, true)) {
            name += "_" + new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
        }
        String extension = extension(inputName, ext);
        File dir = getSaveRootDir(context);
        File file = new File(dir, name + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + extension);
        }
        return file;
    }

    public static File getOutputFile(Context context, String inputName, String suffix, String ext) {
        return createOutputFile(context, inputName, suffix, ext);
    }

    public static File newSaveFile(Context context, String inputName, String suffix, String ext) {
        return createOutputFile(context, inputName, suffix, ext);
    }

    private static File freshFile(File dir, String name) {
        File file = new File(dir, name);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Work file in the temp folder named base name + suffix + ext; an old file of that name is
     * deleted.
     */
    public static File createTempFile(Context context, File input, String suffix, String ext) {
        return freshFile(getTempDir(context), baseName(input.getName()) + (suffix == null ? "" : suffix) + extension(input.getName(), ext));
    }

    public static File createTempOutputFile(Context context, File input, String suffix, String ext) {
        return createTempFile(context, input, suffix, ext);
    }

    public static File getTempOutputFile(Context context, File input, String suffix, String ext) {
        return createTempFile(context, input, suffix, ext);
    }

    public static File newTempFile(Context context, File input, String suffix, String ext) {
        return createTempFile(context, input, suffix, ext);
    }

    /**
     * Like createTempFile, in the process folder.
     */
    public static File createSegmentFile(Context context, File input, String suffix, String ext) {
        return freshFile(getProcessDir(context), baseName(input.getName()) + (suffix == null ? "" : suffix) + extension(input.getName(), ext));
    }

    /**
     * The cache file for a download: key + the name's extension (or ext) in the cache folder.
     */
    public static File createCacheFile(Context context, String name, String key, String ext) {
        return new File(getCacheDir(context), key + extension(name, ext));
    }

    /**
     * A plain file for the media file: its own path for a file Uri, else a copy of the content
     * in the cache folder. Null when it can not be read.
     */
    public static File toLocalFile(Context context, MediaFile mediaFile) {
        if (mediaFile == null || mediaFile.getUri() == null) {
            return null;
        }
        Uri uri = mediaFile.getUri();
        if (UriUtils.isFileUri(uri)) {
            return new File(uri.getPath());
        }
        String name = mediaFile.getName() == null ? "" : mediaFile.getName();
        File file = createCacheFile(context, name, FileTypes.getFileKey(uri.toString()), null);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            FileTypes.copy(in, out);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}

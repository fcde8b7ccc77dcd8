/*
 * Static helpers that read device and app facts (version, language, screen class, emulator,
 * network, install source) and build intents that open links, files, folders, mail and the store
 * page. Each launch goes through start, which adds NEW_TASK for non-activity contexts and turns a
 * missing handler or a refused permission into false, so callers get a boolean instead of an
 * exception. copyToGallery inserts a media store row and streams the file into it, deleting the
 * row if the copy fails.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Device facts and the intents that hand a file, link or mail to other apps.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getVersionName(Context context) {
        try {
            // versionName can be null, and both that case and an unknown package give an empty
            // string.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A per-app key for the stored-token codec: the SHA-1 of the package name.
     */
    public static String getAppSecret(Context context) {
        return StringUtils.sha1(context.getPackageName());
    }

    public static String getDeviceName(Context context) {
        // The context is not used; maker "X" and model "Y" give "X Y".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Language, plus the country when there is one: an English locale for the US gives
        // "en-US", and a locale with no country gives just "en".
        return locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry());
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isTablet(Context context) {
        // Counts as a tablet from a smallest width of 600dp, or when the layout size class is
        // large or bigger; the mask keeps only the size bits of screenLayout.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    public static boolean isEmulator() {
        // Any single marker that emulator or test builds put into the fingerprint, model or
        // hardware string is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /**
     * Whether the device has a working network connection.
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Installed from the Tencent app store.
     */
    public static boolean isYybSource(Context context) {
        try {
            // The installer name can be null, which the constant-first equals handles; any
            // exception from the lookup also counts as not from that store.
            return "com.tencent.android.qqdownloader".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Built for the Tencent app store channel (the channel named in the app's config file).
     */
    public static boolean isYybChannel() {
        BaseApp app = BaseApp.getInstance();
        // A null app or channel gives false; the prefix test ignores case, so "YYB_01" matches.
        return app != null && app.getChannel() != null && app.getChannel().toLowerCase(Locale.US).startsWith("yyb");
    }

    // Switches of the maker's special builds and platforms (a PC app store, a web build, web pay
    // or QR-only login); this build is none of them.

    public static boolean isYybPc() {
        return false;
    }

    public static boolean isZyt(Context context) {
        return false;
    }

    public static boolean isWebMode() {
        return false;
    }

    public static boolean isWebPayPreferred() {
        return false;
    }

    public static boolean isQrLoginForced() {
        return false;
    }

    public static boolean isQrLoginPreferred(Context context) {
        return false;
    }

    public static boolean needWechatLoginTip(Context context) {
        return false;
    }

    public static boolean isFileManagerAvailable() {
        return true;
    }

    private static boolean start(Context context, Intent intent) {
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK for it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openUrl(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the Uri in an app that views mimeType, with read access granted.
     */
    public static boolean openUri(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, StringUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        // The grant lets the receiving app read a content Uri it has no permission of its own for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return start(context, intent);
    }

    public static boolean openFile(Context context, Uri uri, String mimeType) {
        return openUri(context, uri, mimeType);
    }

    public static boolean openFile(Context context, File file, String mimeType) {
        // The authority comes from a string resource and has to match the FileProvider declared in
        // the manifest; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getString(StringRes.file_provider_authorities), file);
        return openUri(context, uri, mimeType);
    }

    public static boolean openFile(Context context, File file) {
        return openFile(context, file, FileTypes.getMimeType(file));
    }

    /**
     * Shows a folder on shared storage in the system file manager.
     */
    public static boolean openFolder(Context context, String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A path under the external root becomes relative: root "/storage/emulated/0" and path
        // "/storage/emulated/0/Movies/App" give "Movies/App". Other paths pass through unchanged.
        String rel = path.startsWith(root) ? path.substring(root.length()).replaceFirst("^/", "") : path;
        // Addresses the folder as a document of the primary external storage provider, whose ids
        // take the form "primary:" plus the relative path.
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + rel);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, DocumentsContract.Document.MIME_TYPE_DIR);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return start(context, intent);
    }

    public static boolean sendEmail(Context context, String email, String subject, String content) {
        // Only apps that handle mailto links answer SENDTO, so other share targets are not
        // offered.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        return start(context, intent);
    }

    /**
     * This app's page in the installed app store, else on the store's web site.
     */
    public static boolean openMarket(Context context) {
        String pkg = context.getPackageName();
        // The store-scheme intent goes first. When no app handles it, start returns false and the
        // web page is opened instead.
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)))
                || openUrl(context, "https://play.google.com/store/apps/details?id=" + pkg);
    }

    public static boolean openAppMarket(Context context) {
        return openMarket(context);
    }

    public static boolean openAppStorePage(Context context) {
        return openMarket(context);
    }

    public static void exitApp(Context context) {
        // Ends this process at once without finishing its activities; the context is not used.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Copies the file into the shared media collection of its type (Movies, Music or Pictures)
     * and returns its new Uri; null on failure.
     */
    public static Uri copyToGallery(Context context, File file) {
        String name = file.getName();
        Uri collection;
        String dir;
        // Audio and image names pick their own collections; anything else, video included, goes to
        // the video collection and Movies.
        if (FileTypes.isAudio(name)) {
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            dir = Environment.DIRECTORY_MUSIC;
        } else if (FileTypes.isImage(name)) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            dir = Environment.DIRECTORY_PICTURES;
        } else {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            dir = Environment.DIRECTORY_MOVIES;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        String mime = FileTypes.getMimeType(file);
        if (mime != null && !mime.endsWith("*")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        }
        // RELATIVE_PATH exists only from Android 10; on older versions this code gives the row no
        // folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = null;
        try {
            uri = cr.insert(collection, values);
            // A null insert is reported as failure before any bytes are copied.
            if (uri == null) {
                return null;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = cr.openOutputStream(uri)) {
                FileTypes.copy(in, out);
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            // A row created before the copy failed is deleted, so no empty media entry is left
            // behind.
            if (uri != null) {
                cr.delete(uri, null, null);
            }
            return null;
        }
    }

    public static Uri exportToGallery(Context context, File file) {
        return copyToGallery(context, file);
    }
}

package unnamed;

import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * File helpers: extension classes (with the leading dot, matched ignoring case), sizes, mime
 * types, copying, moving and small text files. FileUtils is the same class under another name.
 */
public class FileTypes {

    public static final Set<String> VIDEO_EXTENSIONS = extensions(".mp4", ".mkv", ".avi", ".mov", ".flv", ".wmv", ".webm", ".3gp", ".m4v", ".mpg", ".mpeg", ".ts", ".mts", ".m2ts", ".vob", ".f4v", ".rmvb", ".rm", ".asf");
    public static final Set<String> AUDIO_EXTENSIONS = extensions(".mp3", ".aac", ".m4a", ".wav", ".flac", ".ogg", ".opus", ".wma", ".amr", ".ac3", ".ape", ".mka");
    public static final Set<String> IMAGE_EXTENSIONS = extensions(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic");

    public static final Set<String> videoExtensions = VIDEO_EXTENSIONS;
    public static final Set<String> audioExtensions = AUDIO_EXTENSIONS;
    public static final Set<String> imageExtensions = IMAGE_EXTENSIONS;
    public static final Set<String> VIDEO_SUFFIXES = VIDEO_EXTENSIONS;
    public static final Set<String> AUDIO_SUFFIXES = AUDIO_EXTENSIONS;
    public static final Set<String> IMAGE_SUFFIXES = IMAGE_EXTENSIONS;
    public static final Set<String> IMAGES = IMAGE_EXTENSIONS;
    /** Media a user may pick for a tool: video and audio. */
    public static final Set<String> PICKABLE_TYPES = union(VIDEO_EXTENSIONS, AUDIO_EXTENSIONS);
    public static final Set<String> EXTRA_PICKABLE_TYPES = IMAGE_EXTENSIONS;

    private static Set<String> extensions(String... exts) {
        Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(Arrays.asList(exts));
        return Collections.unmodifiableSet(set);
    }

    private static Set<String> union(Set<String> a, Set<String> b) {
        Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(a);
        set.addAll(b);
        return Collections.unmodifiableSet(set);
    }

    /**
     * The extension with its dot, as written ("clip.v2.MP4" gives ".MP4"); "" when the last path
     * segment has no dot. A URL's query or fragment is not part of it.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int cut = name.indexOf('?');
        if (cut >= 0 && name.contains("://")) name = name.substring(0, cut);
        cut = name.indexOf('#');
        if (cut >= 0 && name.contains("://")) name = name.substring(0, cut);
        String last = name.substring(name.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot < 0 ? "" : last.substring(dot);
    }

    public static String getExtension(File file) {
        return file == null ? "" : getExtension(file.getName());
    }

    public static String getSuffix(String name) {
        return getExtension(name);
    }

    public static boolean isVideo(String name) {
        return VIDEO_EXTENSIONS.contains(getExtension(name));
    }

    public static boolean isAudio(String name) {
        return AUDIO_EXTENSIONS.contains(getExtension(name));
    }

    public static boolean isImage(String name) {
        return IMAGE_EXTENSIONS.contains(getExtension(name));
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean notExists(File file) {
        return !exists(file);
    }

    public static boolean isExistingFile(File file) {
        return file != null && file.isFile();
    }

    /**
     * An existing regular file with content.
     */
    public static boolean isValidFile(File file) {
        return isExistingFile(file) && file.length() > 0;
    }

    public static boolean isInvalid(File file) {
        return !isValidFile(file);
    }

    public static boolean isCached(File file) {
        return isValidFile(file);
    }

    /**
     * A file with content whose extension is a video or audio one.
     */
    public static boolean isSupported(File file) {
        return isValidFile(file) && (isVideo(file.getName()) || isAudio(file.getName()));
    }

    /**
     * A file name without path separators or characters that file systems reject.
     */
    public static boolean isValidName(String name) {
        return name != null && !name.trim().isEmpty() && !name.equals(".") && !name.equals("..")
                && !name.matches(".*[\\\\/:*?\"<>|\\x00-\\x1f].*");
    }

    /**
     * A stable key for a file name: the MD5 of the name.
     */
    public static String getFileKey(String name) {
        return HashUtil.hash(name);
    }

    /**
     * "512 B", "1.50 KB", "2.00 MB", ... in steps of 1024.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = size;
        int i = -1;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f %s", v, units[i]);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    public static String formatFileSize(File file) {
        return formatSize(file == null ? 0 : file.length());
    }

    /**
     * From the platform's table, else a wildcard type of the extension's class, else null.
     */
    public static String getMimeTypeFromPath(String path) {
        String ext = getExtension(path);
        String mime = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.US));
        if (mime != null) return mime;
        if (VIDEO_EXTENSIONS.contains(ext)) return "video/*";
        if (AUDIO_EXTENSIONS.contains(ext)) return "audio/*";
        if (IMAGE_EXTENSIONS.contains(ext)) return "image/*";
        return null;
    }

    public static String getMimeTypeFromName(String name) {
        return getMimeTypeFromPath(name);
    }

    public static String getMimeType(File file) {
        return file == null ? null : getMimeTypeFromPath(file.getName());
    }

    /**
     * The extension without a dot, e.g. "mp4" for "video/mp4"; null when unknown.
     */
    public static String getExtensionFromMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * Copies all of in to out and returns the byte count; neither stream is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long total = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /**
     * Replaces dst with a copy of src, creating dst's folder; false on any failure.
     */
    public static boolean copyFile(File src, File dst) {
        if (!isExistingFile(src) || dst == null) {
            return false;
        }
        File dir = dst.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            dst.delete();
            return false;
        }
    }

    /**
     * Renames src to dst, or copies and deletes when a rename is not possible.
     */
    public static boolean moveFile(File src, File dst) {
        if (!isExistingFile(src) || dst == null) {
            return false;
        }
        File dir = dst.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (src.getAbsoluteFile().equals(dst.getAbsoluteFile())) {
            return true;
        }
        if (dst.exists()) {
            dst.delete();
        }
        if (src.renameTo(dst)) {
            return true;
        }
        return copyFile(src, dst) && src.delete();
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        return file.delete();
    }

    /**
     * Deletes everything inside dir, keeping dir itself, and returns the bytes of the files that
     * were deleted.
     */
    public static long clearDirectory(File dir) {
        long freed = 0;
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return 0;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                freed += clearDirectory(f);
                f.delete();
            } else {
                long len = f.length();
                if (f.delete()) {
                    freed += len;
                }
            }
        }
        return freed;
    }

    public static long clearDirectory(String dir) {
        return dir == null ? 0 : clearDirectory(new File(dir));
    }

    public static boolean writeBytes(byte[] data, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeText(String text, File file) {
        return writeBytes(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8), file);
    }

    /**
     * The file's UTF-8 text; null when it can not be read.
     */
    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readText(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end; the stream is left open.
     */
    public static String readText(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(in, bos);
        return bos.toString(charset);
    }

    public static String readString(InputStream in, String charset) throws IOException {
        return readText(in, charset);
    }
}

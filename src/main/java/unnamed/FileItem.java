package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * A file of the file library: the file, its media kind and, once prepared, its size in pixels,
 * duration and thumbnail. Two items are equal when they stand for the same path.
 */
public class FileItem implements ListItem {
    private File file;
    private int mediaType;
    private int width;
    private int height;
    private long durationMs;
    private String thumbPath;
    private boolean thumbLoaded;
    private boolean parent;

    public FileItem(File file) {
        setFile(file);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        this.mediaType = MediaType.of(file.getName());
    }

    public String getName() {
        return parent ? ".." : file.getName();
    }

    /**
     * The absolute path; empty for the file explorer's way up to its top level.
     */
    public String getPath() {
        return file.getPath().isEmpty() ? "" : file.getAbsolutePath();
    }

    public long getSize() {
        return file.length();
    }

    public long getLastModified() {
        return file.lastModified();
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The duration as m:ss, or h:mm:ss from an hour on.
     */
    public String getDuration() {
        long s = durationMs / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * True once the thumbnail (and the media facts) have been prepared, even if none could be made.
     */
    public boolean hasThumb() {
        return thumbLoaded;
    }

    public void setThumbLoaded(boolean thumbLoaded) {
        this.thumbLoaded = thumbLoaded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileItem && ((FileItem) o).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    /**
     * The file explorer's ".." row, leading to path (empty: the top level).
     */
    public static FileItem parentOf(String path) {
        FileItem item = new FileItem(new File(path));
        item.parent = true;
        return item;
    }

    public boolean isParent() {
        return parent;
    }

    public boolean isDirectory() {
        return parent || file.isDirectory();
    }

    public String getThumbnail() {
        return thumbPath;
    }

    public int getIconRes() {
        return isDirectory() ? R.drawable.ic_explorer_folder : R.drawable.ic_explorer_file;
    }

    /**
     * Background of a file's icon by its kind: images green, videos blue, audio orange, others grey.
     */
    public int getIconColor(Context context) {
        switch (mediaType) {
            case MediaType.IMAGE:
                return 0xFF43A047;
            case MediaType.VIDEO:
                return 0xFF1E88E5;
            case MediaType.AUDIO:
                return 0xFFFB8C00;
            default:
                return 0xFF757575;
        }
    }
}

package unnamed;

import android.net.Uri;

/**
 * A picture, video or audio file of the album picker: where it is, its name, kind and size, and
 * the details (pixel size, duration, thumbnail) that are loaded later for videos and audio.
 */
public class MediaItem implements ListItem {
    private final Uri uri;
    private final String name;
    private final int type;
    private final long size;
    private int width;
    private int height;
    private String duration = "";
    private Object thumbnail;
    private boolean infoLoaded;

    public MediaItem(Uri uri, String name, int type, long size) {
        this.uri = uri;
        this.name = name;
        this.type = type;
        this.size = size;
    }

    /**
     * Rows of the picker's adapters are all registered as item type 1.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Object getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Object thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isInfoLoaded() {
        return infoLoaded;
    }

    public void setInfoLoaded(boolean infoLoaded) {
        this.infoLoaded = infoLoaded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && uri.equals(((MediaItem) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}

package unnamed;

/**
 * Kinds of media a file or album entry holds; anything else is 0.
 */
public final class MediaType {
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;

    private MediaType() {
    }

    /**
     * The kind of a file from its extension, 0 when it is no media.
     */
    public static int of(String name) {
        if (FileTypes.isImage(name)) {
            return IMAGE;
        }
        if (FileTypes.isVideo(name)) {
            return VIDEO;
        }
        return FileTypes.isAudio(name) ? AUDIO : 0;
    }
}

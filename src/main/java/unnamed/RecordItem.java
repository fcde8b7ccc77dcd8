package unnamed;

import java.io.File;

/**
 * A local record: one output file of a tool. The type is the tool's feature id; the time is when it
 * was made, in milliseconds.
 */
public class RecordItem {

    public long id;
    public int type;
    public File file;
    public long createTime;
    public MediaFile mediaFile;
    public RecordExtra extra;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** The output when it is reached through a Uri rather than a local file; null otherwise. */
    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public RecordExtra getExtra() {
        return extra;
    }
}

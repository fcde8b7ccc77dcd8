package unnamed;

/**
 * A row of the local records list: a record (row type 0) with the media info shown for it, or a
 * row made by CRecordActivity.groupByDate, whose type is the row type: 1 a date header, 2 an ad
 * spacer. A row can be selected by a tap.
 */
public class RecordListEntry extends RecordItem implements BaseItemAdapter.ListItem {

    private boolean record;
    private boolean selected;
    private String date;
    private double duration;
    private int width;
    private int height;
    private double frameRate;
    private long videoBitrate;
    private String videoCodec;
    private String audioCodec;
    private int sampleRate;
    private long audioBitrate;
    private long channelLayout;

    /** A record row for the given record; the media info comes from its file when readable. */
    public static RecordListEntry of(RecordItem item) {
        RecordListEntry e = new RecordListEntry();
        e.record = true;
        e.setId(item.getId());
        e.setType(item.getType());
        e.setFile(item.getFile());
        e.setCreateTime(item.getTime());
        e.setMediaFile(item.getMediaFile());
        e.extra = item.getExtra();
        return e;
    }

    /** Takes duration and the first video and audio stream's details from the media info of the file. */
    public void setMediaInfo(FileInfo info) {
        duration = info.getDuration();
        if (!info.getVideoStreams().isEmpty()) {
            FileInfo.VideoStream video = info.getVideoStreams().get(0);
            width = video.getWidth();
            height = video.getHeight();
            videoCodec = video.getCodec();
            frameRate = video.getFrameRate();
            videoBitrate = video.getBitRate();
        }
        if (!info.getAudioStreams().isEmpty()) {
            FileInfo.AudioStream audio = info.getAudioStreams().get(0);
            audioCodec = audio.getCodec();
            sampleRate = audio.getSampleRate();
            audioBitrate = audio.getBitRate();
            channelLayout = audio.getChannelLayout();
        }
    }

    @Override
    public int getItemType() {
        return record ? 0 : getType();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGroupName() {
        return date;
    }

    /** Records in this list are finished outputs. */
    public boolean isFinished() {
        return record;
    }

    public long getCreateTime() {
        return getTime();
    }

    public double getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public long getVideoBitrate() {
        return videoBitrate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public long getAudioBitrate() {
        return audioBitrate;
    }

    public long getChannelLayout() {
        return channelLayout;
    }
}

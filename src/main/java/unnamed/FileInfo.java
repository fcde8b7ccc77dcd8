package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Media info of one file, built from the engine's JSON (cu.a): duration in seconds and the audio
 * and video streams. Its callers read getStreams() as the picture streams (the first one gives the
 * width and height), so it lists the video streams only.
 */
public class FileInfo {

    public double duration;
    public List<Stream> streams = new ArrayList<>();
    public List<VideoStream> videoStreams = new ArrayList<>();
    public List<AudioStream> audioStreams = new ArrayList<>();

    public FileInfo(JSONObject json) {
        duration = json.getDoubleValue("duration");
        JSONArray array = json.getJSONArray("streams");
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject s = array.getJSONObject(i);
            if ("video".equals(s.getString("type"))) {
                videoStreams.add(new VideoStream(s));
            } else if ("audio".equals(s.getString("type"))) {
                audioStreams.add(new AudioStream(s));
            }
        }
        streams.addAll(videoStreams);
    }

    public double getDuration() {
        return duration;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public List<VideoTrack> getVideoTracks() {
        return new ArrayList<>(videoStreams);
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    /**
     * One stream; width, height and frame rate are 0 for audio, sample rate and channel layout (a
     * channel mask) 0 for video, bit rate in bits per second.
     */
    public static class Stream {
        public int index;
        public int width;
        public int height;
        public String codec;
        public double frameRate;
        public long bitRate;
        public int sampleRate;
        public long channelLayout;

        public Stream(JSONObject json) {
            index = json.getIntValue("index");
            width = json.getIntValue("width");
            height = json.getIntValue("height");
            codec = json.getString("codec");
            frameRate = json.getDoubleValue("frame_rate");
            bitRate = json.getLongValue("bit_rate");
            sampleRate = json.getIntValue("sample_rate");
            channelLayout = json.getLongValue("channel_layout");
        }

        public int getIndex() {
            return index;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getCodec() {
            return codec;
        }

        public double getFrameRate() {
            return frameRate;
        }

        public long getBitRate() {
            return bitRate;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public long getChannelLayout() {
            return channelLayout;
        }
    }

    public static class VideoTrack extends Stream {
        public VideoTrack(JSONObject json) {
            super(json);
        }
    }

    public static class VideoStream extends VideoTrack {
        public VideoStream(JSONObject json) {
            super(json);
        }
    }

    public static class AudioStream extends Stream {
        public AudioStream(JSONObject json) {
            super(json);
        }
    }
}

package unnamed;

/** Seek map for a stream made of fixed-size frames. */
public final class ConstantBitrateSeekMap implements SeekIndex {

  public final AudioHeader header;
  public final int bitrate;
  public final long dataStart;
  public final long frameCount;
  public final long durationUs;

  /**
   * Constructs an instance.
   *
   * @param inputLength The end position of the data.
   * @param dataStartPosition The start position of the data.
   * @param header The header to derive the seek map from.
   */
  public ConstantBitrateSeekMap(
      AudioHeader header, int bitrate, long dataStartPosition, long inputLength) {
    this.header = header;
    this.bitrate = bitrate;
    dataStart = dataStartPosition;
    frameCount = (inputLength - dataStartPosition) / header.frameSize;
    durationUs = frameToTimeUs(frameCount);
  }

  public final long frameToTimeUs(long frame) {
    return MediaUtil.scaleLargeValue (frame * bitrate, 1000000L, header.sampleRate);
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public SeekIndex.Targets getSeekPoints(long timeUs) {
    long frame = (long) (header.sampleRate * (long) timeUs / (1000000L * (long) bitrate));
    long seekFrame = MediaUtil.clamp(frame, 0L, frameCount - 1);
    long seekPosition = dataStart + seekFrame * header.frameSize;
    long seekTimeUs = frameToTimeUs(seekFrame);
    SeekTarget seekPoint = new SeekTarget(seekTimeUs, seekPosition);
    if (seekTimeUs >= timeUs || seekFrame == frameCount - 1) {
      return new SeekIndex.Targets(seekPoint);
    }
    long secondSeekFrame = seekFrame + 1;
    long secondSeekPosition = dataStart + secondSeekFrame * header.frameSize;
    long secondSeekTimeUs = frameToTimeUs(secondSeekFrame);
    SeekTarget secondSeekPoint = new SeekTarget(secondSeekTimeUs, secondSeekPosition);
    return new SeekIndex.Targets(seekPoint, secondSeekPoint);
  }
}

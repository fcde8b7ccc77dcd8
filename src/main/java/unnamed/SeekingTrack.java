package unnamed;

import java.io.InterruptedIOException;

/** Seeker over a stream described by a {@link w31}. */
public final class SeekingTrack extends mk {

  /**
   * Constructs an instance.
   *
   * @param media The {@link w31} describing the stream.
   */
  public SeekingTrack(w31 media, int trackId, long startTimeUs, long endTimeUs) {
    // The last argument never drops below 6, matching the skip distance and the end margin
    // SeekFinder uses.
    super(
        media::i,
        new SeekFinder(media, trackId),
        media.f(),
        0,
        media.j,
        startTimeUs,
        endTimeUs,
        media.d(),
        Math.max(6, media.c));
  }

  /** Finds seek points by scanning the input for frames. */
  public static final class SeekFinder implements f {
    public final w31 source;
    public final int track;
    public final s31.a result;

    public SeekFinder(w31 media, int track) {
      this.source = media;
      this.track = track;
      this.result = new s31.a();
    }

    @Override
    public e a(
        c01 input, long targetSample)
        throws InterruptedIOException, jc.a, nf3.a, qf0.a,
            t01.a, uo2.a, zc1 {
      long initialPosition = input.getPosition();
      long syncPosition = searchSyncPoint(input);
      long nextSyncPosition = input.i();

      // Skip ahead and look for the next frame.
      input.j(Math.max(6, source.c));
      long secondSyncPosition = searchSyncPoint(input);
      long secondNextSyncPosition = input.i();

      // If the target lies between the two frames, the first frame's end is used. If it is at or
      // past the second frame, the second frame is used. If it is before the first frame, the
      // search continues from the first frame's position.
      if (syncPosition <= targetSample && secondSyncPosition > targetSample) {
        return e.e(nextSyncPosition);
      } else if (secondSyncPosition <= targetSample) {
        return e.f(secondSyncPosition, secondNextSyncPosition);
      }
      return e.d(syncPosition, initialPosition);
    }

    public final long searchSyncPoint(c01 input)
        throws InterruptedIOException, jc.a, nf3.a, qf0.a,
            t01.a, uo2.a, zc1 {
      // Advance one byte at a time until s31.i matches a frame.
      while (input.i() < input.getLength() - 6
          && !s31.i(input, source, track, result)) {
        input.j(1);
      }

      // Once a scan comes within 6 bytes of the end, the rest of the input is skipped. source.j is
      // returned in place of a frame's sample.
      if (input.i() >= input.getLength() - 6) {
        input.j((int) (input.getLength() - input.i()));
        return source.j;
      }

      return result.a;
    }
  }
}

/*
 * A Timeline2 that reports itself empty with zero periods and otherwise answers with constants,
 * returning the window given to its constructor for every period lookup.
 */
package unnamed;

public final class EmptyTimeline implements Timeline2 {

  public final TimelinePeriod window;

  public EmptyTimeline(TimelinePeriod window) {
    this.window = window;
  }

  @Override
  public long getWindowCount(long start) {
    return 1;
  }

  @Override
  public TimelinePeriod getPeriod(long period) {
    return window;
  }

  @Override
  public long getFirstPeriodIndex(long id) {
    return 0;
  }

  @Override
  public long getPeriodCount() {
    return 0;
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public long getNextWindowIndex(long windowIndex, long win) {
    return 0L;
  }

  @Override
  public long getNextPeriodIndex(long periodIndex, long win) {
    return 1L;
  }

  /**
   * Echoes b back unchanged; i is not read.
   */
  @Override
  public long getDefaultPositionUs(long i, long b) {
    return b;
  }

  @Override
  public long getDurationUs(long a, long b)
  {
    // Every pair of arguments yields the same negative constant.
    return -9223372036854775807L;
  }

  @Override
  public long getPeriodPositionUs(long xx, long xxx)
  {
    return 0L;
  }
}

/*
 * Immutable description of one media period's positions, duration and end flags. The constructor
 * enforces how the four flags combine. The with methods return copies that differ only in duration
 * or start positions, and equals and hashCode compare by value so that instances can be matched in
 * collections.
 */
package unnamed;

import java.util.Objects;

public final class MediaPeriodInfo {

  public final Timeline.MediaPeriodId mediaPeriodId;
  public final long startPositionUs;
  public final long requestedContentPositionUs;
  public final long durationUs;
  public final long endPositionUs;
  public final boolean isLastInPeriod;
  public final boolean isLastInWindow;
  public final boolean isFollowedByTransition;
  public final boolean isFinal;

  public MediaPeriodInfo(
    Timeline.MediaPeriodId mediaPeriodId,
    long startPositionUs,
    long requestedContentPositionUs,
    long durationUs,
    long endPositionUs,
    boolean isLastInPeriod,
    boolean isLastInWindow,
    boolean isFollowedByTransition,
    boolean isFinal)
  {
    // Being final or followed by a transition each require being last in the window, and being
    // last in the period rules out all three of the others. Example: isLastInPeriod true with
    // isFinal true fails the third check.
    Preconditions.checkArgument(!isFinal || isLastInWindow);
    Preconditions.checkArgument(!isFollowedByTransition || isLastInWindow);
    Preconditions.checkArgument(!isLastInPeriod || (!isLastInWindow && !isFollowedByTransition && !isFinal));
    this.mediaPeriodId = mediaPeriodId;
    this.startPositionUs = startPositionUs;
    this.requestedContentPositionUs = requestedContentPositionUs;
    this.durationUs = durationUs;
    this.endPositionUs = endPositionUs;
    this.isLastInPeriod = isLastInPeriod;
    this.isLastInWindow = isLastInWindow;
    this.isFollowedByTransition = isFollowedByTransition;
    this.isFinal = isFinal;
  }

  /**
   * An unchanged duration yields this same instance, with no allocation.
   */
  public MediaPeriodInfo withDurationUs(long newDurationUs) {
    long currentDurationUs = this.durationUs;
    if (newDurationUs == currentDurationUs) {
      return this;
    }
    return new MediaPeriodInfo(mediaPeriodId, startPositionUs, requestedContentPositionUs, newDurationUs, endPositionUs, isLastInPeriod, isLastInWindow, isFollowedByTransition, isFinal);
  }

  /**
   * Both positions must match the current values for this to be returned; if either differs, a new
   * instance is built.
   */
  public MediaPeriodInfo withStartAndRequestedPositionUs(long newStartPositionUs, long newRequestedContentPositionUs) {
    long currentStartPositionUs = this.startPositionUs;
    if (newStartPositionUs == currentStartPositionUs) {
      long currentRequestedContentPositionUs = this.requestedContentPositionUs;
      if (newRequestedContentPositionUs == currentRequestedContentPositionUs) {
        return this;
      }
    }
    return new MediaPeriodInfo(mediaPeriodId, newStartPositionUs, newRequestedContentPositionUs, durationUs, endPositionUs, isLastInPeriod, isLastInWindow, isFollowedByTransition, isFinal);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass rather than instanceof keeps equals symmetric; the id is compared last with
    // Objects.equals, which tolerates a null id.
    if (o != null && getClass() == o.getClass()) {
      MediaPeriodInfo info = (MediaPeriodInfo) o;
      if (startPositionUs != info.startPositionUs || requestedContentPositionUs != info.requestedContentPositionUs || durationUs != info.durationUs || endPositionUs != info.endPositionUs || isLastInPeriod != info.isLastInPeriod || isLastInWindow != info.isLastInWindow || isFollowedByTransition != info.isFollowedByTransition || isFinal != info.isFinal) {
        return false;
      }
      return Objects.equals(mediaPeriodId, info.mediaPeriodId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // 527 is 17 * 31. Each long is cast to int, keeping only its low 32 bits.
    // requestedContentPositionUs is not mixed in, yet equal objects still hash alike.
    int hash = 527 + this.mediaPeriodId.hashCode();
    int startHash = (int) this.startPositionUs;
    return (((((((((((((hash * 31) + startHash) * 31) + ((int) this.durationUs)) * 31) + ((int) this.endPositionUs)) * 31) + (this.isLastInPeriod ? 1 : 0)) * 31) + (this.isLastInWindow ? 1 : 0)) * 31) + (this.isFollowedByTransition ? 1 : 0)) * 31) + (this.isFinal ? 1 : 0);
  }
}

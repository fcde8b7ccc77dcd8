/*
 * Timeline that passes window and period queries to a wrapped MediaTimeline, so a subclass can
 * override only the queries it needs to change. equals, hashCode and getPeriodByUid are final and
 * use MediaTimeline's own implementations rather than the wrapped timeline's, so subclasses cannot
 * redirect them.
 */
package unnamed;

public abstract class ForwardingTimeline extends MediaTimeline {

    /**
     * Every non-final query below is passed to this timeline with its arguments unchanged; the
     * constructor stores the timeline as given.
     */
    public final MediaTimeline timeline;

    public ForwardingTimeline(MediaTimeline timeline) {
        this.timeline = timeline;
    }

    @Override
    public int getFirstWindowIndex(boolean shuffleModeEnabled) {
        return timeline.getFirstWindowIndex(shuffleModeEnabled);
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        return timeline.getIndexOfPeriod(uid);
    }

    @Override
    public int getLastWindowIndex(boolean shuffleModeEnabled) {
        return timeline.getLastWindowIndex(shuffleModeEnabled);
    }

    @Override
    public int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        return timeline.getNextWindowIndex(windowIndex, repeatMode, shuffleModeEnabled);
    }

    @Override
    public final boolean equals(Object o) {
        // Final, so subclasses keep the inherited equality instead of comparing wrapped timelines.
        return super.equals(o);
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
        return timeline.getPeriod(periodIndex, period, setIds);
    }

    @Override
    public final Period getPeriodByUid(Object uid, Period period) {
        return super.getPeriodByUid(uid, period);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public int getPeriodCount() {
        return timeline.getPeriodCount();
    }

    @Override
    public int getPreviousWindowIndex(int windowIndex, int repeatMode,
                 boolean shuffleModeEnabled) {
        return timeline.getPreviousWindowIndex(windowIndex, repeatMode, shuffleModeEnabled);
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        return timeline.getUidOfPeriod(periodIndex);
    }

    /**
     * defaultPositionProjectionUs reaches the wrapped timeline unchanged, so any projection of the
     * default position is done there.
     */
    @Override
    public Window getWindow(int windowIndex, Window window,
                          long defaultPositionProjectionUs) {
        return timeline.getWindow(windowIndex, window, defaultPositionProjectionUs);
    }

    @Override
    public int getWindowCount() {
        return timeline.getWindowCount();
    }
}

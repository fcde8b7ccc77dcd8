/*
 * Playable item for one track of a TrackSource: the count and duration are read once at
 * construction, while the title is read on first use and then cached.
 */
package unnamed;

public class TrackInfo implements PlayableItem {

    public String title = null;
    public int index;
    public int count;
    public int duration;
    public TrackSource source;

    public TrackInfo(TrackSource source, int index) {
        this.source = source;
        this.index = index;
        count = source.getTrackCount();
        TrackMetadata metadata = this.source.getMetadata();
        if(metadata != null) {
            // The metadata duration is cast to int; without metadata the duration is 0.
            duration = (int)metadata.getDuration();
        } else {
            duration = 0;
        }
    }

    @Override
    public String getTitle() {
        // The first call fixes title for good. A missing metadata title becomes "" so later calls
        // skip the lookup, and later metadata changes are not picked up.
        if(title == null) {
            TrackMetadata metadata = source.getMetadata();
            if(metadata != null) {
                title = metadata.getTitle();
            }
            if(title == null)
                title = "";
        }
        return title;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        // Reads the title field directly, so it shows null until getTitle has run; the values are
        // appended with no separators between them.
        return new StringBuilder(getClass().getSimpleName()).append('@').append(hashCode()).append(title).append(count).append(index).append(duration).toString();
    }
}

package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Record of a timestamp, a count and four lists that cannot be changed through its fields.
 */
public class ResultSnapshot {
    public final long timestamp;
    public final int count;
    public final List items;
    public final List tags;
    public final List errors;
    public final List warnings;

    public ResultSnapshot(long timestamp, int count, List items, List tags, List errors, List warnings) {
        this.timestamp = timestamp;
        this.count = count;
        // unmodifiableList wraps rather than copies, so later changes to the passed lists still
        // show through. A null list throws NullPointerException here.
        this.items = Collections.unmodifiableList(items);
        this.tags = Collections.unmodifiableList(tags);
        this.errors = Collections.unmodifiableList(errors);
        this.warnings = Collections.unmodifiableList(warnings);
    }
}

/*
 * Orders objects by their own compareTo after casting each one to Comparable. A null argument
 * throws NullPointerException, and a non-Comparable argument throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;
import java.util.Objects;

public final class NaturalComparator implements Comparator {
    public static final NaturalComparator INSTANCE = new NaturalComparator();

    @Override
    public final Comparator reversed() {
        return java.util.Collections.reverseOrder();
    }

    public int compareNonNull(Comparable comparable, Comparable comparable2) {
        Objects.requireNonNull(comparable);
        Objects.requireNonNull(comparable2);
        return comparable.compareTo(comparable2);
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareNonNull((Comparable) obj, (Comparable) obj2);
    }
}

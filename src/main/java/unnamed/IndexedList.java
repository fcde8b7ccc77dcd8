/*
 * Routes the List methods size() and remove(int) through final overrides to the abstract count()
 * and removeAt(int), so subclasses implement those two instead.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList extends AbstractList implements List {
    @Override
    public final Object remove(int index) {
        return removeAt(index);
    }

    @Override
    public final int size() {
        return count();
    }

    public abstract int count();

    public abstract Object removeAt(int index);
}

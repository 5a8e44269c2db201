/*
 * A set of strings built in insertion order on a ListBuilder, which freezes it when it is done.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

public final class StringList extends AbstractSet<String> {
    public static final StringList EMPTY = new StringList();

    static {
        EMPTY.backing.isReadOnly = true;
    }

    public final ListBuilder backing = new ListBuilder();

    @Override
    public boolean add(String item) {
        backing.checkIsMutable();
        if (contains(item)) {
            return false;
        }
        backing.add(item);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<String> iterator() {
        return (Iterator<String>) (Iterator<?>) backing.items().iterator();
    }

    @Override
    public int size() {
        return backing.size;
    }
}

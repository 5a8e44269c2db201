/*
 * A growable list that can be frozen: once isReadOnly is set, checkIsMutable refuses changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListBuilder {
    private final List<Object> items = new ArrayList<>();
    public int size;
    public boolean isReadOnly;

    public void checkIsMutable() {
        if (isReadOnly) {
            throw new UnsupportedOperationException();
        }
    }

    public void add(Object item) {
        checkIsMutable();
        items.add(item);
        size++;
    }

    public List<Object> items() {
        return Collections.unmodifiableList(items);
    }
}

/*
 * List helpers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** A read-only list of the elements. */
    public static <T> List<T> listOf(T[] elements) {
        return Collections.unmodifiableList(Arrays.asList(elements));
    }

    /** A copy of the elements as a list of its own. */
    public static <T> List<T> toList(Collection<T> elements) {
        return new ArrayList<>(elements);
    }
}

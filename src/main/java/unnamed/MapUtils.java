/*
 * Map helpers.
 */
package unnamed;

public final class MapUtils {
    private MapUtils() {
    }

    /** The initial capacity at which a hash map holds the given number of entries without growing. */
    public static int mapCapacity(int expectedSize) {
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75F + 1.0F);
    }
}

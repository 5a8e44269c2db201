/*
 * Holder of the fallback delay that dispatchers without their own delay support fall back on.
 */
package unnamed;

public final class DelayFallback {
    public static int value;

    private DelayFallback() {
    }
}

/*
 * The class behind a class reference, for naming it in messages.
 */
package unnamed;

public final class ClassNames {
    private ClassNames() {
    }

    public static Class<?> of(Class<?> type) {
        return type;
    }
}

/*
 * Stand-in for kotlin.Result, in the JVM-mangled form that the files call from Java: an unboxed
 * Result is the value itself, or a Result.Failure holding the exception. The real kotlin-stdlib has
 * no such members and is not on the class path.
 */
package kotlin;

public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    public static Object constructor_impl(Object value) {
        return value;
    }

    public static boolean isFailure_impl(Object value) {
        return value instanceof Failure;
    }

    public static Throwable exceptionOrNull_impl(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }

    public Object unbox_impl() {
        return value;
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}

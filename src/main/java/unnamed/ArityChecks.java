/*
 * Checks, before a cast, that an object is a function of the expected number of arguments.
 */
package unnamed;

public final class ArityChecks {
    private ArityChecks() {
    }

    public static Object checkArity(int arity, Object function) {
        int actual = function instanceof FunctionReferenceBase ? ((FunctionReferenceBase) function).arity
                : function instanceof Dispatcher ? 3 : function instanceof Function2 ? 2 : -1;
        if (actual != arity) {
            throw new ClassCastException(function + " cannot be cast to a function of " + arity + " arguments");
        }
        return function;
    }
}

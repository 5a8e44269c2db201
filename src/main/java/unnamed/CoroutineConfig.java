/*
 * Exposes DefaultDispatcher.INSTANCE as the shared DISPATCHER, passing it through an arity check
 * when the class loads.
 */
package unnamed;

public abstract class CoroutineConfig {
    public static final Dispatcher DISPATCHER;

    static {
        DefaultDispatcher instance = DefaultDispatcher.INSTANCE;
        ArityChecks.checkArity(3, instance);
        DISPATCHER = instance;
    }
}

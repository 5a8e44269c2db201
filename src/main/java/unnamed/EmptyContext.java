/*
 * The empty coroutine context, the only one that restricted suspension accepts.
 */
package unnamed;

public final class EmptyContext implements CoroutineContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }
}

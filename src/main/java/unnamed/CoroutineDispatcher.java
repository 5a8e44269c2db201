/*
 * Runs tasks for coroutines; a dispatcher is itself part of a coroutine context.
 */
package unnamed;

public abstract class CoroutineDispatcher implements CoroutineContext {
    public abstract void dispatch(CoroutineContext context, Runnable runnable);
}

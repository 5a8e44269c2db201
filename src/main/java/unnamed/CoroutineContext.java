/*
 * The context a coroutine runs in; a dispatcher is one, and EmptyContext is the one with nothing.
 */
package unnamed;

public interface CoroutineContext {
}

/*
 * Stand-in for kotlin.coroutines.Continuation, with the one member that the files call: the
 * context the continuation runs in.
 */
package kotlin.coroutines;

import unnamed.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();
}

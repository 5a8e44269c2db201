/*
 * A continuation of a suspended call, made with the continuation to complete when it is done.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class BaseContinuation implements Continuation {
    public final Continuation completion;

    public BaseContinuation(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);
}

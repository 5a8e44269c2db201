/*
 * Base for restricted-suspension continuations, whose context is always the empty context.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class RestrictedContinuation extends BaseContinuation {

    public RestrictedContinuation(Continuation continuation) {
        super(continuation);
        // Construction is refused for any continuation with a non-empty context; throw null ends
        // construction even if fail returns.
        if (continuation.getContext() != EmptyContext.INSTANCE) {
            Errors.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyContext.INSTANCE;
    }
}

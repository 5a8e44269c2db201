/*
 * Continuation state for the suspending registrar setInt call: on resume it records the result,
 * marks itself as resuming and calls setInt again with itself.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SetIntContinuation extends ContinuationImpl {
    public final SharedPreferencesApiRegistrar registrar;
    public int state;
    public Object result;

    public SetIntContinuation(SharedPreferencesApiRegistrar registrar, Continuation continuation) {
        super(continuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of state flags the re-entry as a resumption, which setInt can test
        // to continue where it suspended.
        this.state |= Integer.MIN_VALUE;
        return this.registrar.setInt(null, 0L, this);
    }
}

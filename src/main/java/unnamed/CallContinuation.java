/*
 * Continuation for SharedPreferencesApi.call: on resume it records the result, sets the sign bit
 * of state as the resumption flag, and re-enters call with itself and null arguments.
 */
package unnamed;

public final class CallContinuation extends ContinuationImpl {
    public final SharedPreferencesApi owner;
    public int state;
    public Object result;

    public CallContinuation(SharedPreferencesApi sharedPreferencesApi, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = sharedPreferencesApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return SharedPreferencesApi.call(this.owner, null, null, this);
    }
}

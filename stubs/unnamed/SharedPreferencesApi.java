/*
 * Stand-in for the shared_preferences plugin's API object and its suspending call: the values it
 * keeps live in memory. A fresh call stores the value under the key; a call re-entered by a
 * resumed CallContinuation (sign bit of state set) clears that bit and completes with the result
 * the continuation was resumed with.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public class SharedPreferencesApi {
    public final Map<String, Object> values = new HashMap<>();

    public static Object call(SharedPreferencesApi api, String key, Object value, Continuation continuation) {
        if (continuation instanceof CallContinuation) {
            CallContinuation resumed = (CallContinuation) continuation;
            if ((resumed.state & Integer.MIN_VALUE) != 0) {
                resumed.state &= Integer.MAX_VALUE;
                return resumed.result;
            }
        }
        api.values.put(key, value);
        return Unit.INSTANCE;
    }
}

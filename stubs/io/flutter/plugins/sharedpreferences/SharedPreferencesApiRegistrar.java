/*
 * Stand-in for the shared_preferences plugin's registrar and its suspending setInt: the values it
 * keeps live in memory. A fresh call stores the value under the key; a call re-entered by a
 * resumed SetIntContinuation (sign bit of state set) clears that bit and completes with the result
 * the continuation was resumed with.
 */
package io.flutter.plugins.sharedpreferences;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import unnamed.SetIntContinuation;

public class SharedPreferencesApiRegistrar {
    public final Map<String, Long> values = new HashMap<>();

    public Object setInt(String key, long value, Continuation continuation) {
        if (continuation instanceof SetIntContinuation) {
            SetIntContinuation resumed = (SetIntContinuation) continuation;
            if ((resumed.state & Integer.MIN_VALUE) != 0) {
                resumed.state &= Integer.MAX_VALUE;
                return resumed.result;
            }
        }
        values.put(key, value);
        return Unit.INSTANCE;
    }
}

/*
 * Completion callback for a share call that turns a failed Result into a channel error and leaves
 * success to the activity-result listener.
 */
package unnamed;

import kotlin.Result;
import kotlin.Unit;

public final class ShareResultCallback implements Callback {

    public final MethodChannelResult result;
    public final ChannelCall call;

    public ShareResultCallback(ChannelCall call, MethodChannelResult result) {
        this.call = call;
        this.result = result;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is a boxed Result; unboxing yields either the value or a failure wrapper,
        // and only the failure path acts.
        Object value = ((Result) obj).unbox_impl();
        Throwable error = Result.exceptionOrNull_impl(value);
        if (error != null) {
            // call.arguments must hold the ShareActivityResultListener; marking it finished and
            // clearing its pending result stops a later activity result from answering the same
            // channel result a second time.
            ShareActivityResultListener shareActivityResultListener = (ShareActivityResultListener) this.call.arguments;
            shareActivityResultListener.finished.set(true);
            shareActivityResultListener.pendingResult = null;
            this.result.error("Share failed", error.getMessage(), error);
        }
        return Unit.INSTANCE;
    }
}

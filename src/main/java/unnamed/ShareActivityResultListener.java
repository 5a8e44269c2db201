/*
 * Listens for the share activity's result and completes the pending channel result at most once.
 */
package unnamed;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ShareActivityResultListener implements ActivityResultHandler {

    public MethodChannelResult pendingResult;
    public AtomicBoolean finished = new AtomicBoolean();

    @Override
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 22643 is claimed; other codes return false so other listeners can
        // handle them.
        if (requestCode != 22643) {
            return false;
        }
        // resultCode and data are ignored; the reply is whatever static value is read here.
        String shareResult = SharePlusPendingIntent.result;
        // compareAndSet lets only the first finisher reply; ShareResultCallback sets the same flag
        // on failure, so a result arriving after an error is consumed without replying.
        if (this.finished.compareAndSet(false, true)) {
            MethodChannelResult methodChannelResult = this.pendingResult;
            if (methodChannelResult != null) {
                methodChannelResult.success(shareResult);
                this.pendingResult = null;
            }
        }
        // Returns true for the matching code even when the result was already delivered.
        return true;
    }
}

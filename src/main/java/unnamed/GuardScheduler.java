/*
 * Keeps the guard's helpers in step with the stored session: starts the countdown notification
 * while a session is live, and takes down the overlay a finished session left behind.
 */
package unnamed;

import android.content.Context;

import com.cyrolin.focuslock_app.guard.SessionNotificationService;

import org.json.JSONObject;

public final class GuardScheduler {
    private GuardScheduler() {
    }

    public static void schedule(Context context) {
        if (!SessionNotificationService.running && FocusLockSession.isAnySessionActive(context)) {
            SessionNotifications.start(context);
        }
    }

    /** The session is over: removes any overlay it left and stops its tick. */
    public static void restore(Context context, JSONObject session) {
        OverlayState.dismiss();
    }
}

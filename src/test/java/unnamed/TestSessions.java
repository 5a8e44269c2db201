package unnamed;

import android.content.Context;

import com.cyrolin.focuslock_app.guard.SessionNotificationService;

import org.json.JSONException;
import org.json.JSONObject;

/** Stores sessions the way the Flutter side does, and clears the app's static state between tests. */
public final class TestSessions {
    private TestSessions() {
    }

    /** A session of the given type and state, ending remainingMs from now (or paused with that much left). */
    public static JSONObject session(String type, String state, long remainingMs) throws JSONException {
        JSONObject session = new JSONObject().put("type", type).put("state", state).put("name", "Essay");
        return "paused".equals(state) ? session.put("pausedRemainingMs", remainingMs)
                : session.put("endTime", System.currentTimeMillis() + remainingMs);
    }

    public static void store(Context context, String key, Object value) {
        FocusLockSession.getPrefs(context).edit().putString("flutter.focuslock." + key, value == null ? null : value.toString()).commit();
    }

    public static void reset() {
        OverlayState.suppressUntil = 0L;
        OverlayState.overlayManager = null;
        OverlayState.overlayView = null;
        OverlayState.timerView = null;
        OverlayState.statusView = null;
        OverlayState.handler = null;
        OverlayState.posted = false;
        SessionNotificationService.running = false;
    }
}

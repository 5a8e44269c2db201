/*
 * Reads a focus session stored as JSON in the Flutter shared-preferences file and answers
 * questions about it: its strictness, its name, whether it is still running and how much time it
 * has left. Every accessor starts from readSession, which reads and parses the stored string again
 * on each call, so results follow the latest write. Each accessor wraps its JSON work in a Kotlin
 * Result and returns a fixed default on failure instead of throwing. Paused sessions are timed by
 * their stored pausedRemainingMs, running ones by endTime against the wall clock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Objects;

import kotlin.Result;

import org.json.JSONObject;

public abstract class FocusLockSession {

    /** SharedPreferences key where the active session JSON is stored. */
    private static final String PREF_KEY = "flutter.focuslock.session";

    /** Package names of the YouTube, TikTok and Instagram apps. */
    public static final List DISTRACTING_PACKAGES = unnamed.ListUtils.listOf(
        new String[]{"com.google.android.youtube", "com.zhiliaoapp.musically", "com.instagram.android"}
    );

    /**
     * Going through the application context means the same app-wide preferences file is opened
     * whatever Context is passed.
     */
    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        return preferences;
    }

    /** Reads and parses the stored session JSON, or null if none is stored or it cannot be parsed. */
    public static JSONObject readSession(Context context) {
        // A missing key gives null, which is returned at once with no default session.
        String raw = getPrefs(context).getString(PREF_KEY, null);
        if (raw == null) return null;
        Object parsed;
        try {
            // Malformed JSON makes the JSONObject constructor throw; that is caught and recorded
            // as a failure, so the method returns null.
            parsed = Result.constructor_impl(new JSONObject(raw));
        } catch (Throwable t) {
            parsed = unnamed.ResultFactory.createFailure(t);
        }
        return (JSONObject) (!Result.isFailure_impl(parsed) ? parsed : null);
    }

    /** Returns the session's strictness, or "normal" when missing or blank. */
    public static String getStrictness(Context context) {
        JSONObject session = readSession(context);
        // Used only when the Result holds a failure.
        Object fallback = "normal";
        if (session == null) return "normal";
        Object strictness;
        try {
            String value = session.optString("strictness", "normal");
            // A missing key and a blank value such as "  " both end up as "normal".
            strictness = Result.constructor_impl(unnamed.StringUtils.isBlank(value) ? "normal" : value);
        } catch (Throwable t) {
            strictness = unnamed.ResultFactory.createFailure(t);
        }
        return (String) (!Result.isFailure_impl(strictness) ? strictness : fallback);
    }

    /** Returns the session name, or "Deep work" as fallback. */
    public static String getSessionName(Context context) {
        JSONObject session = readSession(context);
        Object fallback = "Deep work";
        if (session == null) return "Deep work";
        Object name;
        try {
            // A blank name such as "" becomes "Deep work", the same value used when the key or the
            // whole session is missing.
            String value = session.optString("name", "Deep work");
            name = Result.constructor_impl(unnamed.StringUtils.isBlank(value) ? "Deep work" : value);
        } catch (Throwable t) {
            name = unnamed.ResultFactory.createFailure(t);
        }
        return (String) (!Result.isFailure_impl(name) ? name : fallback);
    }

    /**
     * True when the stored session is of type "focus" and is still running:
     * paused with time left, or not yet past its end time.
     */
    public static boolean isSessionActive(Context context) {
        JSONObject session = readSession(context);
        if (session == null) return false;

        Object result;
        try {
            String type = session.optString("type", "focus");
            // A missing type counts as "focus" and a missing state as "active". For a running
            // session a missing endTime of 0 makes the clock test false. Example: an endTime
            // 10,000 ms ahead of now gives true.
            boolean active = Objects.equals(type, "focus") && (
                Objects.equals(session.optString("state", "active"), "paused")
                    ? unnamed.FocusLockSession.getPausedRemainingMs(session) > 0L
                    : System.currentTimeMillis() < session.optLong("endTime", 0L)
            );
            result = Result.constructor_impl(Boolean.valueOf(active));
        } catch (Throwable t) {
            result = unnamed.ResultFactory.createFailure(t);
        }
        // Any exception in the check reports the session as inactive.
        Object fallback = Boolean.FALSE;
        if (!Result.isFailure_impl(result)) fallback = result;
        return ((Boolean) fallback).booleanValue();
    }

    /**
     * True when the stored session, whatever its type, is still running:
     * paused with time left, or not yet past its end time.
     */
    public static boolean isAnySessionActive(Context context) {
        JSONObject session = readSession(context);
        if (session == null) return false;

        Object result;
        try {
            // Same running test as isSessionActive but without the type filter.
            boolean active = Objects.equals(session.optString("state", "active"), "paused")
                    ? unnamed.FocusLockSession.getPausedRemainingMs(session) > 0L
                    : System.currentTimeMillis() < session.optLong("endTime", 0L);
            result = Result.constructor_impl(Boolean.valueOf(active));
        } catch (Throwable t) {
            result = unnamed.ResultFactory.createFailure(t);
        }
        Object fallback = Boolean.FALSE;
        if (!Result.isFailure_impl(result)) fallback = result;
        return ((Boolean) fallback).booleanValue();
    }

    /** Remaining milliseconds until session ends. */
    public static long getRemainingMs(Context context) {
        JSONObject session = readSession(context);
        if (session == null) return 0L;

        Object result;
        try {
            // Paused sessions report their stored remaining time, and running ones report endTime
            // minus now. Example: an endTime 5,000 ms in the past gives -5,000, which is clamped
            // to 0 on the next line.
            long remaining = Objects.equals(session.optString("state", "active"), "paused")
                ? unnamed.FocusLockSession.getPausedRemainingMs(session)
                : session.optLong("endTime", 0L) - System.currentTimeMillis();
            result = Result.constructor_impl(Long.valueOf(remaining < 0L ? 0L : remaining));
        } catch (Throwable t) {
            result = unnamed.ResultFactory.createFailure(t);
        }
        Object fallback = 0L;
        if (!Result.isFailure_impl(result)) fallback = result;
        return ((Number) fallback).longValue();
    }

    /**
     * Treats a missing or negative stored value as 0, so callers can test > 0 for time left.
     */
    public static long getPausedRemainingMs(JSONObject session) {
        Object pausedRemainingMs;
        try {
            long value = session.optLong("pausedRemainingMs", 0L);
            pausedRemainingMs = Result.constructor_impl(Long.valueOf(value < 0L ? 0L : value));
        } catch (Throwable t) {
            pausedRemainingMs = unnamed.ResultFactory.createFailure(t);
        }
        Object result = 0L;
        if (!Result.isFailure_impl(pausedRemainingMs)) {
            result = pausedRemainingMs;
        }
        return ((Number) result).longValue();
    }
}

/*
 * Robolectric tests of how FocusLockSession reads the session JSON from the app's preferences.
 * They cover the fallbacks for malformed or blank data and which sessions count as blocking or
 * merely active.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FocusLockSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unreadableOrBlankFieldsFallBackToDefaults() throws Exception {
        // Malformed JSON makes readSession return null, no session counts as active, and the name
        // and strictness fall back to their defaults.
        TestSessions.store(context, "session", "{not json");
        assertNull(FocusLockSession.readSession(context));
        assertFalse(FocusLockSession.isAnySessionActive(context));
        assertEquals("Deep work", FocusLockSession.getSessionName(context));
        assertEquals("normal", FocusLockSession.getStrictness(context));

        // A blank name and an empty strictness also fall back to the defaults. endTime 1 is long
        // past, so the remaining time clamps to 0 instead of going negative.
        TestSessions.store(context, "session", new JSONObject("{\"name\": \"  \", \"strictness\": \"\", \"endTime\": 1}"));
        assertEquals("Deep work", FocusLockSession.getSessionName(context));
        assertEquals("normal", FocusLockSession.getStrictness(context));
        assertEquals(0L, FocusLockSession.getRemainingMs(context));
    }

    @Test
    public void onlyFocusSessionsWithTimeLeftBlock() throws Exception {
        // A session with only an endTime, and no type or state, still counts as a blocking focus
        // session.
        TestSessions.store(context, "session", new JSONObject().put("endTime", System.currentTimeMillis() + 60000L));
        assertTrue(FocusLockSession.isSessionActive(context));

        // A break does not block, yet it still counts as an active session.
        TestSessions.store(context, "session", TestSessions.session("break", "active", 60000L));
        assertFalse(FocusLockSession.isSessionActive(context));
        assertTrue(FocusLockSession.isAnySessionActive(context));

        // A paused focus session with negative time left does not block, and its remaining time
        // reads as 0.
        TestSessions.store(context, "session", TestSessions.session("focus", "paused", -5000L));
        assertFalse(FocusLockSession.isSessionActive(context));
        assertEquals(0L, FocusLockSession.getRemainingMs(context));
    }
}

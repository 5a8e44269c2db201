/*
 * Drives FocusAccessibilityService under Robolectric by handing it window-state events for package
 * names, then checks the overlay it shows through the static fields of OverlayState and the shadow
 * window manager. Each test stores a session, and sometimes a blocked_packages value, through
 * TestSessions, then calls open to play switches between apps, in the order its assertions need.
 * TestSessions.reset runs before and after every test. assertTornDown checks a full teardown: no
 * overlay window on screen, and every OverlayState field back to the values OverlayState.dismiss
 * leaves.
 */
package com.cyrolin.focuslock_app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityInteractionClient;
import android.widget.TextView;

import com.cyrolin.focuslock_app.MainActivity;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import unnamed.OverlayState;
import unnamed.TestSessions;

@RunWith(RobolectricTestRunner.class)
public class FocusAccessibilityServiceTest {
    /**
     * When no blocked_packages value is stored this package is blocked, so it serves as the
     * default blocked app.
     */
    private static final String YOUTUBE = "com.google.android.youtube";
    private Application app;
    private FocusAccessibilityService guard;

    @Before
    public void setUp() {
        TestSessions.reset();
        app = RuntimeEnvironment.getApplication();
        guard = Robolectric.setupService(FocusAccessibilityService.class);
    }

    @After
    public void tearDown() {
        TestSessions.reset();
    }

    /**
     * Calls the guard's handler directly, with a window-state change that carries only a package
     * name.
     */
    private void open(String pkg) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        guard.onAccessibilityEvent(event);
    }

    /** The overlay windows on screen; the activity's own window is of another type. */
    private List<View> windows() {
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            int type = ((WindowManager.LayoutParams) view.getLayoutParams()).type;
            // 2038 and 2032 are TYPE_APPLICATION_OVERLAY and TYPE_ACCESSIBILITY_OVERLAY, the two
            // types the guard tries in turn, so an overlay counts whichever one was accepted.
            if (type == 2038 || type == 2032) overlays.add(view);
        }
        return overlays;
    }

    /**
     * Child indices follow the layout the first test reads: 0 heading, 1 subtitle, 2 timer, 3 task
     * name, 4 status line, 5 explanation. Throws NullPointerException when no overlay is up.
     */
    private String text(int child) {
        return ((TextView) OverlayState.overlayView.getChildAt(child)).getText().toString();
    }

    private void assertTornDown() {
        assertTrue(windows().isEmpty());
        assertNull(OverlayState.overlayManager);
        assertNull(OverlayState.overlayView);
        assertNull(OverlayState.timerView);
        assertNull(OverlayState.statusView);
        assertNull(OverlayState.handler);
        assertFalse(OverlayState.posted);
    }

    @Test
    public void blockedAppGetsOneOverlayWithTheSessionsTexts() throws Exception {
        // 90 × 60000 = 5,400,000 ms left.
        JSONObject session = TestSessions.session("focus", "active", 90 * 60000L).put("strictness", "hard");
        TestSessions.store(app, "session", session);
        open(YOUTUBE);

        assertEquals(1, windows().size());
        assertEquals("FOCUS SESSION ACTIVE", text(0));
        assertEquals("LOCKED IN", text(1));
        // 5,400,000 ms is 5400 s, or 1:30:00. A few ms passing before the overlay reads the clock
        // drop it to 5399 s, or 1:29:59, so the pattern accepts 1:29:5x or 1:30:00.
        assertTrue(text(2), text(2).matches("1:(29:5\\d|30:00)"));
        assertEquals("Essay", text(3));
        // Formatted the same way as OverlayState.refresh, as HH:mm in Locale.US, so the strings
        // compare equal.
        String endsAt = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(session.getLong("endTime")));
        assertEquals("Ends at " + endsAt, text(4));
        assertTrue(text(5).startsWith("Hard Lock - blocking holds"));

        // A second blocked app while the overlay stands must add no window and keep the very same
        // view.
        View first = OverlayState.overlayView;
        open("com.instagram.android");
        assertEquals(1, windows().size());
        assertSame(first, OverlayState.overlayView);

        // Switching to an app that isn't blocked takes the overlay down first, so the next YouTube
        // event builds a fresh overlay from the paused session stored now.
        open("com.android.chrome");
        TestSessions.store(app, "session", TestSessions.session("focus", "paused", 125000L).put("strictness", "strict"));
        open(YOUTUBE);
        assertEquals("FOCUS SESSION PAUSED", text(0));
        // 125,000 ms is 125 s, which is under an hour, so it shows in the short form 02:05.
        assertEquals("02:05", text(2));
        assertEquals("Paused", text(4));
        assertTrue(text(5).startsWith("Session paused — blocking continues.\nOpen FocusLock for the\n30-second"));
    }

    @Test
    public void storedListDecidesWhatIsBlocked() throws Exception {
        TestSessions.store(app, "session", TestSessions.session("focus", "active", 60000L));
        // The padded entry still matches com.example.game below, and the empty and blank entries
        // don't make YouTube blocked.
        TestSessions.store(app, "blocked_packages", "[\"  com.example.game \", \"\", \"   \"]");
        open(YOUTUBE);
        assertNull(OverlayState.overlayView);
        open("com.example.game");
        assertNotNull(OverlayState.overlayView);

        // Chrome takes the overlay down first; otherwise overlayView would stay set and the null
        // checks that follow would not reflect the new list.
        open("com.android.chrome");
        // An empty array blocks nothing, not even the default app.
        TestSessions.store(app, "blocked_packages", "[]");
        open("com.example.game");
        open(YOUTUBE);
        assertNull(OverlayState.overlayView);

        // A value that isn't a JSON array acts like no list, so YouTube is blocked again.
        TestSessions.store(app, "blocked_packages", "{\"not\": \"an array\"}");
        open(YOUTUBE);
        assertNotNull(OverlayState.overlayView);
    }

    @Test
    public void overlayComesDownWhereverBlockingDoesNotApply() throws Exception {
        TestSessions.store(app, "session", TestSessions.session("focus", "active", 60000L));
        open(YOUTUBE);
        open("com.android.chrome");
        assertTornDown();

        open(YOUTUBE);
        // Opening the app's own package leaves the overlay standing while a session is stored.
        open(app.getPackageName());
        assertEquals(1, windows().size());
        // With the session removed, the same event tears the overlay down.
        TestSessions.store(app, "session", null);
        open(app.getPackageName());
        assertTornDown();

        TestSessions.store(app, "session", TestSessions.session("focus", "active", 60000L));
        open(YOUTUBE);
        // A session of kind break doesn't block, so reopening YouTube takes the overlay down.
        TestSessions.store(app, "session", TestSessions.session("break", "active", 60000L));
        open(YOUTUBE);
        assertTornDown();
    }

    @Test
    public void openingTheAppSuppressesTheOverlayUntilTheLauncherShows() throws Exception {
        TestSessions.store(app, "session", TestSessions.session("focus", "active", 60000L));
        open(YOUTUBE);
        // Starting MainActivity tears the overlay down and opens a suppression window, with
        // suppressUntil set above 0.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTornDown();
        assertTrue(OverlayState.suppressUntil > 0L);

        // Inside that window YouTube gets no overlay.
        open(YOUTUBE);
        assertTornDown();
        // The launcher event ends the window by resetting suppressUntil to 0, and blocking
        // resumes.
        open("com.android.launcher3");
        assertEquals(0L, OverlayState.suppressUntil);
        open(YOUTUBE);
        assertEquals(1, windows().size());
    }

    @Test
    public void tickReshowsTheTimeUntilTeardown() throws Exception {
        TestSessions.store(app, "session", TestSessions.session("focus", "active", 60000L));
        open(YOUTUBE);
        // The view is kept so its text can still be read after teardown nulls
        // OverlayState.timerView.
        TextView timer = OverlayState.timerView;
        TestSessions.store(app, "session", TestSessions.session("focus", "paused", 600000L));
        // idle runs the tick that opening posted, and that tick reads the session stored just
        // before. 600,000 ms is 600 s, or 10:00, and the paused state gives "Paused".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10:00", timer.getText().toString());
        assertEquals("Paused", OverlayState.statusView.getText().toString());
        TestSessions.store(app, "session", TestSessions.session("focus", "paused", 599000L));
        // Advancing one second runs the reposted tick against 599,000 ms: 599 s, or 09:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("09:59", timer.getText().toString());

        // Teardown removes the pending tick from the handler, so three more seconds change
        // nothing. The kept view still shows 09:59 rather than the 05:00 the newer session would
        // give.
        open("com.android.chrome");
        TestSessions.store(app, "session", TestSessions.session("focus", "paused", 300000L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("09:59", timer.getText().toString());
    }

    @Test
    public void connectingNarrowsEventsAndStartsTheCountdown() throws Exception {
        AccessibilityServiceInfo[] stored = {new AccessibilityServiceInfo()};
        // The proxy plays the system side of the connection: it keeps whatever setServiceInfo
        // passes and returns it from getServiceInfo. Registering it under id 7 and writing 7 into
        // mConnectionId sends the guard's calls to it.
        IAccessibilityServiceConnection connection = (IAccessibilityServiceConnection) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IAccessibilityServiceConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getServiceInfo")) return stored[0];
                    if (method.getName().equals("setServiceInfo")) stored[0] = (AccessibilityServiceInfo) args[0];
                    return null;
                });
        AccessibilityInteractionClient.addConnection(7, connection, false);
        ReflectionHelpers.setField(guard, "mConnectionId", 7);
        TestSessions.store(app, "session", TestSessions.session("break", "active", 60000L));

        // With a live break session and the countdown service not marked running, connecting
        // starts SessionNotificationService. It also asks for window-state changes only, at most
        // one per 100 ms.
        guard.onServiceConnected();
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, stored[0].eventTypes);
        assertEquals(100L, stored[0].notificationTimeout);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SessionNotificationService.class.getName(), started.getComponent().getClassName());

        // Once running is set, connecting again starts nothing, so the service isn't started
        // twice.
        SessionNotificationService.running = true;
        guard.onServiceConnected();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedOverlayTypeFallsBackToAccessibilityOverlay() throws Exception {
        WindowManager real = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<Integer> types = new ArrayList<>();
        RuntimeException[] refusal = {new SecurityException("no overlay permission")};
        // Forwards each call to the real window manager, after recording the type of every addView
        // and refusing type 2038 with the exception held in refusal at that moment.
        shadowOf(app).setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        int type = ((WindowManager.LayoutParams) args[1]).type;
                        types.add(type);
                        if (type == 2038) throw refusal[0];
                    }
                    return method.invoke(real, args);
                }));
        TestSessions.store(app, "session", TestSessions.session("focus", "active", 60000L));
        open(YOUTUBE);
        // A SecurityException on the first type makes the guard try 2032, which succeeds.
        assertEquals(List.of(2038, 2032), types);
        assertNotNull(OverlayState.overlayView);

        open("com.android.chrome");
        // A refusal of another kind leaves neither an overlay view nor a handler behind.
        refusal[0] = new IllegalStateException("window manager is gone");
        open(YOUTUBE);
        assertNull(OverlayState.overlayView);
        assertNull(OverlayState.handler);
    }
}

/*
 * Robolectric tests that drive SessionNotificationService through a ServiceController and check
 * what it shows and when it shuts down. Each test writes a session as JSON into the app's
 * preferences with TestSessions, then creates and starts the service or calls buildNotification
 * directly. It then checks the foreground notification, the notification posted under id 1001, the
 * static running flag and the static OverlayState fields. Ticks are simulated by idling or
 * advancing the main looper, so no test waits in real time. Static state is reset before and after
 * each test because the running flag and OverlayState would otherwise carry over into the next
 * test.
 */
package com.cyrolin.focuslock_app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cyrolin.focuslock_app.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.OverlayState;
import unnamed.TestSessions;

@RunWith(RobolectricTestRunner.class)
public class SessionNotificationServiceTest {
    /** Just under 25 minutes, so that the countdown reads 24:59 however long the call takes. */
    private static final long ALMOST_25_MIN = 25 * 60000L - 1;
    private Application app;
    private NotificationManager notifications;
    /**
     * Rebuilt for every test; buildService does not call onCreate, so each test decides whether to
     * store a session before calling create().
     */
    private ServiceController<SessionNotificationService> controller;

    @Before
    public void setUp() {
        // The running flag and OverlayState are static, so a test that failed earlier could leave
        // them set.
        TestSessions.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        controller = Robolectric.buildService(SessionNotificationService.class);
    }

    @After
    public void tearDown() {
        TestSessions.reset();
    }

    private int start() {
        // Calls onStartCommand directly with a null intent, flags 0 and start id 1, so its return
        // value (sticky or not) can be asserted.
        return controller.get().onStartCommand(null, 0, 1);
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Puts a real view into the window manager and records it in OverlayState, so that a later
     * service shutdown has an overlay to take down; the tests then expect both fields to be null.
     */
    private void showOverlay() {
        LinearLayout overlay = new LinearLayout(app);
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, new WindowManager.LayoutParams(2038));
        OverlayState.overlayManager = windowManager;
        OverlayState.overlayView = overlay;
    }

    @Test
    public void startGoesToForegroundWithTheSessionsNotification() throws Exception {
        // Stored before create and start so the first notification already reads this session.
        TestSessions.store(app, "session", TestSessions.session("focus", "active", ALMOST_25_MIN));
        controller.create();
        assertTrue(SessionNotificationService.running);
        // Checked right after create and before any start, so creating the service is enough to
        // register the channel.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannels().get(0).getImportance());
        assertEquals(Service.START_STICKY, start());
        // A second start returns the same flag, so a repeated start request is accepted.
        assertEquals(Service.START_STICKY, start());

        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("LOCKED IN - 24:59", title(shown));
        // Essay is the name TestSessions gives every session.
        assertEquals("Essay · tap to open", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(-15228788, shown.color);
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each row holds a session, the expected title, the expected text and the expected color.
        // The paused row is a break, yet its title is PAUSED, so the paused state takes precedence
        // over the break type. 3725000 ms is 3725 s, which is 62 min 5 s, shown as 1:02:05 once
        // the time passes an hour.
        Object[][] cases = {
                {TestSessions.session("break", "active", ALMOST_25_MIN), "Break - 24:59", "Essay · blocking released", -10193781},
                {TestSessions.session("break", "paused", 3725000L), "PAUSED - 1:02:05", "Essay · blocking holds", -2525434},
        };
        for (Object[] c : cases) {
            TestSessions.store(app, "session", c[0]);
            // buildNotification reads the stored session on each call, so replacing the session
            // changes the result without restarting the service.
            Notification built = controller.get().buildNotification();
            assertEquals(c[1], title(built));
            assertEquals(c[2], built.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(c[3], built.color);
        }
    }

    @Test
    public void tickNotifiesTheCountdownEachSecond() throws Exception {
        TestSessions.store(app, "session", TestSessions.session("focus", "active", ALMOST_25_MIN));
        controller.create();
        start();
        // Replaced after start, so the only way the new value can appear is through a tick reading
        // it again.
        TestSessions.store(app, "session", TestSessions.session("focus", "paused", 600000L));
        // idle() runs only tasks that are due now, so seeing 10:00 here shows that the first tick
        // runs with no delay after start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PAUSED - 10:00", title(shadowOf(notifications).getNotification(1001)));
        TestSessions.store(app, "session", TestSessions.session("focus", "paused", 599000L));
        // Advancing one second runs the next tick; 599000 ms is 9 min 59 s, and below an hour the
        // minutes are padded to two digits.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("PAUSED - 09:59", title(shadowOf(notifications).getNotification(1001)));
    }

    @Test
    public void withoutALiveSessionTheServiceTakesDownTheOverlayAndStops() throws Exception {
        // Nothing is stored in this test, so the service starts with no session at all.
        controller.create();
        assertEquals(Service.START_NOT_STICKY, start());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // An active focus session whose end time was one second ago.
        JSONObject expired = TestSessions.session("focus", "active", -1000L);
        // A paused session with 0 ms left is treated the same as an expired one.
        for (JSONObject stale : new JSONObject[]{expired, TestSessions.session("focus", "paused", 0L)}) {
            // Shown again on each pass because the previous pass removed it.
            showOverlay();
            TestSessions.store(app, "session", stale);
            assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(SessionNotificationService.class).create().get().onStartCommand(null, 0, 1));
            assertNull(OverlayState.overlayView);
            assertNull(OverlayState.overlayManager);
        }

        // Last case: the session is live at start and expires while the service is running, so a
        // later tick has to notice it.
        ServiceController<SessionNotificationService> running = Robolectric.buildService(SessionNotificationService.class);
        TestSessions.store(app, "session", TestSessions.session("focus", "active", ALMOST_25_MIN));
        running.create().get().onStartCommand(null, 0, 1);
        // Lets the first tick run while the session is still live, so the overlay added next is
        // not removed by that tick.
        shadowOf(Looper.getMainLooper()).idle();
        showOverlay();
        TestSessions.store(app, "session", expired);
        // One second later the next tick reads the expired session, stops the service and removes
        // the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(shadowOf(running.get()).isStoppedBySelf());
        assertNull(OverlayState.overlayView);
    }

    @Test
    public void destroyClearsRunningStopsTheTickAndRemovesTheNotification() throws Exception {
        TestSessions.store(app, "session", TestSessions.session("focus", "active", ALMOST_25_MIN));
        controller.create();
        start();
        // Runs the first tick, which posts the next one, so destroy has a pending callback to
        // cancel.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        assertFalse(SessionNotificationService.running);
        assertFalse(controller.get().handler.hasCallbacks(controller.get().tickRunnable));
        // Destroy also cancels the notification posted under id 1001.
        assertNull(shadowOf(notifications).getNotification(1001));
    }
}

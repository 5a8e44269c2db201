/*
 * Robolectric tests for the method-channel calls that MainActivity answers. Each test sets up a
 * real activity and sends a ChannelCall with a RecordingResult through deliverChannelCall. It then
 * checks that the call was answered once and inspects the effects through shadows: activities
 * started, secure settings, power manager exemptions, notifications, started and stopped services,
 * and package manager entries. One test checks how FocusLockChannelHandler passes a key event
 * reply's handled flag to its handler. Static app state is reset around every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.provider.Settings;

import com.cyrolin.focuslock_app.MainActivity;
import com.cyrolin.focuslock_app.guard.SessionNotificationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FocusLockChannelHandlerTest {
    /**
     * The app's own package, as it appears in accessibility service entries, package: URIs and the
     * launcher list.
     */
    private static final String PKG = "com.cyrolin.focuslock_app";
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSessions.reset();
        // setup() runs the activity through create, start and resume, so the channel handler is
        // registered before any call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSessions.reset();
    }

    /** Sends one call from the Dart side through the handler MainActivity registered; it must answer once. */
    private RecordingResult call(String method, Object arguments) {
        RecordingResult result = new RecordingResult();
        activity.deliverChannelCall(new ChannelCall(method, arguments), result);
        assertEquals(1, result.answers);
        return result;
    }

    private void assertStarted(String action, String data) {
        // getNextStartedActivity removes the intent it returns, so successive checks see the
        // started activities in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void statusNeedsTheSwitchAndThisAppsServiceInTheEnabledList() {
        // Overlay permission is granted here so that only the accessibility result varies across
        // the cases.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(activity.getContentResolver(), "accessibility_enabled", 1);
        // The enabled list is colon-separated. This app's service counts in the short /.guard form
        // or with its full class name; the same class name under another package does not count,
        // and neither does a null list.
        String[][] cases = {
                {"other.app/.Service:" + PKG + "/.guard.FocusAccessibilityService", "true"},
                {PKG + "/com.cyrolin.focuslock_app.guard.FocusAccessibilityService", "true"},
                {"other.app/com.x.FocusAccessibilityService", "false"},
                {null, "false"},
        };
        for (String[] c : cases) {
            Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", c[0]);
            assertEquals(Map.of("accessibility", Boolean.valueOf(c[1]), "overlay", true), call("status", null).value);
        }
        // With the master switch off, the result is false even though this app's service is in the
        // list.
        Settings.Secure.putInt(activity.getContentResolver(), "accessibility_enabled", 0);
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services", PKG + "/.guard.FocusAccessibilityService");
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(Map.of("accessibility", false, "overlay", false), call("status", null).value);
    }

    @Test
    public void settingsScreensOpenAsNewTasksAndAnswerTrueEvenWhenRefused() {
        assertEquals(true, call("openOverlay", null).value);
        assertStarted("android.settings.action.MANAGE_OVERLAY_PERMISSION", "package:" + PKG);
        assertEquals(true, call("openAccessibility", null).value);
        assertStarted("android.settings.ACCESSIBILITY_SETTINGS", null);

        // From here on, starting an activity that nothing resolves fails. The call still answers
        // true and nothing is started, so the failure is absorbed rather than reported to Dart.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(true, call("openAccessibility", null).value);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void batteryStatusAndExemptionRequestWithFallback() {
        // Reports whether the power manager lists this package as exempt from battery
        // optimizations.
        assertEquals(Map.of("ignored", false), call("batteryStatus", null).value);
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(PKG, true);
        assertEquals(Map.of("ignored", true), call("batteryStatus", null).value);

        // Without resolution checks, openBattery starts the per-app exemption request for this
        // package.
        assertEquals(true, call("openBattery", null).value);
        assertStarted("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "package:" + PKG);

        // With resolution checks on, the per-app request finds no handler, and only the general
        // optimization settings screen is registered. The call falls back to that screen, which is
        // started without package data.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Battery";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"), settings);
        assertEquals(true, call("openBattery", null).value);
        assertStarted("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", null);
    }

    @Test
    public void sessionCountdownPostsTheNoticeAndStartsOrStopsTheService() throws Exception {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // A mutable map because the second call replaces the id and the body. The justEnded fields
        // give the notice's tag, title and body; the notice is read back under tag s1 and id 0.
        Map<String, Object> ended = new HashMap<>(Map.of("justEndedId", "s1", "justEndedTitle", "Session done", "justEndedBody", "Well done"));
        // An active break with time left counts as a live session, so the call also starts the
        // notification service.
        TestSessions.store(activity, "session", TestSessions.session("break", "active", 60000L));
        assertEquals(true, call("sessionCountdown", ended).value);
        Notification notice = shadowOf(notifications).getNotification("s1", 0);
        assertEquals("Session done", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(SessionNotificationService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // The same call asks for the notification permission.
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Clearing the stored session makes the next call stop the service.
        TestSessions.store(activity, "session", null);
        ended.put("justEndedId", "s2");
        // With the session cleared and a body that is not a string, no notice is posted under s2,
        // yet the call still answers true.
        ended.put("justEndedBody", 5);
        assertEquals(true, call("sessionCountdown", ended).value);
        assertNull(shadowOf(notifications).getNotification("s2", 0));
        assertEquals(SessionNotificationService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    private ResolveInfo launcherEntry(String pkg, String label) {
        // The label goes in nonLocalizedLabel. The activity name appends the trimmed label, so two
        // entries of one package stay distinct.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main" + label.trim();
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void installedAppsListsOtherLauncherAppsOncePerPackageSortedByLabel() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Covers the filtering rules: a blank label is dropped, com.a appears twice but is listed
        // once as Alpha, and this app's own package is left out.
        String[][] entries = {{"com.z", "zeta"}, {"com.a", "Alpha"}, {"com.blank", "  "}, {"com.b", "beta"}, {"com.a", "Alpha two"}, {PKG, "FocusLock"}};
        for (String[] e : entries) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, launcherEntry(e[0], e[1]));
        }
        assertEquals(List.of(Map.of("package", "com.a", "label", "Alpha"), Map.of("package", "com.b", "label", "beta"),
                Map.of("package", "com.z", "label", "zeta")), call("installedApps", null).value);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // Any method the handler does not know is answered with notImplemented, counted once by
        // call().
        assertTrue(call("share", null).notImplemented);
    }

    @Test
    public void keyEventReplyHandsOnTheHandledFlag() throws Exception {
        Boolean[] handled = new Boolean[1];
        // The outer handler wraps an inner one, which wraps a KeyEventResponseHandler lambda that
        // records the flag it receives.
        FocusLockChannelHandler reply = new FocusLockChannelHandler(new FocusLockChannelHandler((KeyEventResponseHandler) h -> handled[0] = h));
        // A null reply and a reply without a handled key both pass false. Each one follows a true
        // reply, so the false cannot be left over from the previous pass.
        for (JSONObject unreadable : new JSONObject[]{null, new JSONObject("{\"other\": 1}")}) {
            reply.reply(new JSONObject("{\"handled\": true}"));
            assertEquals(true, handled[0]);
            reply.reply(unreadable);
            assertEquals(false, handled[0]);
        }
    }
}

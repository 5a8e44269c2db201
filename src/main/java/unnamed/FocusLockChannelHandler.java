/*
 * Serves a method channel for the host activity: each call name selects one branch that reads
 * system settings, opens a settings screen or lists apps, and every branch answers the caller
 * exactly once through success or notImplemented. The status branch combines the global
 * accessibility switch with a scan of the enabled-service list. installedApps builds a
 * deduplicated, sorted list of launcher apps. sessionCountdown optionally posts an ended-session
 * notice and then starts or stops the session notification service. The same class also acts as a
 * reply handler, where target is another instance whose own target receives the handled flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cyrolin.focuslock_app.MainActivity;
import com.cyrolin.focuslock_app.guard.SessionNotificationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public final class FocusLockChannelHandler implements ChannelCallHandler, ReplyHandler {

    /**
     * Untyped because the two roles expect different objects: onMethodCall casts it to
     * MainActivity and reply casts it to FocusLockChannelHandler, so calling a method for the
     * wrong role throws ClassCastException.
     */
    public final Object target;

    public FocusLockChannelHandler(Object obj) {
        this.target = obj;
    }

    /**
     * Dispatches on call.method; a null method name makes the string switch throw
     * NullPointerException, and any unknown name reaches notImplemented.
     */
    @Override
    public void onMethodCall(ChannelCall call, MethodChannelResult result) {
        MainActivity mainActivity = (MainActivity) this.target;
        String str = call.method;
        switch (str) {
            case "status": {
                // The setting holds colon-separated component names of enabled services; a null
                // value is treated as an empty list so the split and scan below still run.
                String enabledServices = Settings.Secure.getString(mainActivity.getContentResolver(), "enabled_accessibility_services");
                if (enabledServices == null) {
                    enabledServices = "";
                }
                // A missing accessibility_enabled value defaults to 0, so the service counts as
                // active only when the global switch is on and the component is also listed.
                boolean accessibilityEnabled = Settings.Secure.getInt(mainActivity.getContentResolver(), "accessibility_enabled", 0) == 1;
                List services = StringUtils.split(enabledServices, String.valueOf(':'));
                // True when this app's accessibility service is among the enabled ones
                boolean serviceListed = false;
                for (Object service : services) {
                    String entry = (String) service;
                    // Matches the exact component name or any class of this package ending in
                    // .FocusAccessibilityService, e.g. "pkg/.FocusAccessibilityService"; an entry
                    // from another package never matches because of the package prefix.
                    if (TextUtils.equals(entry, mainActivity.getPackageName() + "/com.cyrolin.focuslock_app.guard.FocusAccessibilityService")
                            || (entry.startsWith(mainActivity.getPackageName() + "/") && entry.endsWith(".FocusAccessibilityService"))) {
                        serviceListed = true;
                        break;
                    }
                }
                boolean canDrawOverlays = Settings.canDrawOverlays(mainActivity);
                boolean accessibilityActive = accessibilityEnabled && serviceListed;
                // The reply is an insertion-ordered map such as {accessibility: true, overlay:
                // false}, built from the two pairs in that order.
                ValuePair[] pairs = {new ValuePair("accessibility", Boolean.valueOf(accessibilityActive)), new ValuePair("overlay", Boolean.valueOf(canDrawOverlays))};
                Map linkedHashMap = new LinkedHashMap(MapUtils.mapCapacity(2));
                for (int i3 = 0; i3 < 2; i3++) {
                    ValuePair pair = pairs[i3];
                    linkedHashMap.put(pair.first, pair.second);
                }
                result.success(linkedHashMap);
                return;
            }
            case "openOverlay":
                try {
                    // Opens the screen for this package through a package: URI; if startActivity
                    // throws, the error is caught and dropped, so the reply of true only means the
                    // attempt finished, not that the screen appeared.
                    mainActivity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + mainActivity.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    Result.constructor_impl(Unit.INSTANCE);
                } catch (Throwable th) {
                    Result.constructor_impl(new Result.Failure(th));
                }
                result.success(Boolean.TRUE);
                return;
            case "openAccessibility":
                try {
                    // Same pattern as openOverlay: a failure to open accessibility settings is
                    // swallowed and true is returned regardless.
                    mainActivity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    Result.constructor_impl(Unit.INSTANCE);
                } catch (Throwable th) {
                    Result.constructor_impl(new Result.Failure(th));
                }
                result.success(Boolean.TRUE);
                return;
            case "batteryStatus": {
                PowerManager powerManager = mainActivity.getSystemService(PowerManager.class);
                // Answers {ignored: true} when the system already exempts this package from
                // battery optimization; the reply is a single-entry map that cannot be modified.
                Map singletonMap = Collections.singletonMap("ignored", Boolean.valueOf(powerManager.isIgnoringBatteryOptimizations(mainActivity.getPackageName())));
                result.success(singletonMap);
                return;
            }
            case "openBattery": {
                Object outcome;
                try {
                    // First tries the per-app exemption request; its outcome is kept as a Result
                    // so the fallback below runs only when this launch threw.
                    mainActivity.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + mainActivity.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    outcome = Result.constructor_impl(Unit.INSTANCE);
                } catch (Throwable th2) {
                    outcome = ResultFactory.createFailure(th2);
                }
                // Fall back to the general battery optimization settings screen
                if (Result.exceptionOrNull_impl(outcome) != null) {
                    try {
                        mainActivity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        Result.constructor_impl(Unit.INSTANCE);
                    } catch (Throwable th3) {
                        Result.constructor_impl(new Result.Failure(th3));
                    }
                }
                // Reports true even when both launches failed.
                result.success(Boolean.TRUE);
                return;
            }
            case "sessionCountdown": {
                // Arguments are optional: a non-map argument, or any key that is missing or not a
                // string, only skips the ended-session notice while the rest of the branch still
                // runs.
                Object obj = call.arguments;
                Map map = obj instanceof Map ? (Map) obj : null;
                Object idArgument = map != null ? map.get("justEndedId") : null;
                String endedId = idArgument instanceof String ? (String) idArgument : null;
                Object titleArgument = map != null ? map.get("justEndedTitle") : null;
                String endedTitle = titleArgument instanceof String ? (String) titleArgument : null;
                Object bodyArgument = map != null ? map.get("justEndedBody") : null;
                String endedBody = bodyArgument instanceof String ? (String) bodyArgument : null;
                if (endedId != null && endedTitle != null && endedBody != null) {
                    Context applicationContext = mainActivity.getApplicationContext();
                    // The ended-session notice is shown only when id, title and body are all
                    // present, and it uses the application context.
                    SessionNotifications.showSessionEnded(applicationContext, endedId, endedTitle, endedBody);
                }
                Context applicationContext2 = mainActivity.getApplicationContext();
                // Whether a session is active decides if the notification service is started or
                // stopped, so a countdown call with no active session always stops the service.
                if (FocusLockSession.isAnySessionActive(applicationContext2)) {
                    Context applicationContext3 = mainActivity.getApplicationContext();
                    SessionNotifications.start(applicationContext3);
                    // On API 33 and later, posting notifications needs a runtime permission; it is
                    // requested with code 9001 only when not yet granted, after the service has
                    // been started, and a failure to request is ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mainActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        try {
                            mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 9001);
                            Result.constructor_impl(Unit.INSTANCE);
                        } catch (Throwable th4) {
                            Result.constructor_impl(new Result.Failure(th4));
                        }
                    }
                } else {
                    mainActivity.stopService(new Intent(mainActivity, SessionNotificationService.class));
                }
                result.success(Boolean.TRUE);
                return;
            }
            case "installedApps": {
                PackageManager packageManager = mainActivity.getPackageManager();
                // Queries MAIN/LAUNCHER activities, so only apps with a launcher entry appear; one
                // package can yield several activities, which is why the dedup step below is
                // needed.
                Intent launcherIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
                ArrayList apps = new ArrayList();
                for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(launcherIntent, 0)) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (activityInfo == null) {
                        continue;
                    }
                    String packageName = activityInfo.packageName;
                    // Entries without activity info or a package name are skipped, and so is this
                    // app itself.
                    if (packageName == null || packageName.equals(mainActivity.getPackageName())) {
                        continue;
                    }
                    Object labelResult;
                    try {
                        // A label that fails to load becomes an empty string and blank labels are
                        // dropped, so every returned entry has a non-blank label.
                        labelResult = Result.constructor_impl(resolveInfo.loadLabel(packageManager).toString());
                    } catch (Throwable th5) {
                        labelResult = ResultFactory.createFailure(th5);
                    }
                    if (Result.isFailure_impl(labelResult)) {
                        labelResult = "";
                    }
                    String label = (String) labelResult;
                    if (!StringUtils.isBlank(label)) {
                        ValuePair[] pairs2 = {new ValuePair("package", packageName), new ValuePair("label", label)};
                        Map linkedHashMap2 = new LinkedHashMap(MapUtils.mapCapacity(2));
                        for (int i6 = 0; i6 < 2; i6++) {
                            ValuePair pair2 = pairs2[i6];
                            linkedHashMap2.put(pair2.first, pair2.second);
                        }
                        apps.add(linkedHashMap2);
                    }
                }
                // Drop duplicate packages, keeping the first entry of each
                HashSet seenPackages = new HashSet();
                ArrayList uniqueApps = new ArrayList();
                int size = apps.size();
                int index = 0;
                while (index < size) {
                    Object app = apps.get(index);
                    index++;
                    // HashSet.add returns false for a package already seen, so with launcher
                    // activities A then B both in com.x, only A's label survives.
                    if (seenPackages.add((String) ((Map) app).get("package"))) {
                        uniqueApps.add(app);
                    }
                }
                // Ordering comes from InstalledAppComparator; lists of zero or one entry skip
                // sorting and are copied as they are.
                InstalledAppComparator comparator = new InstalledAppComparator();
                List sorted;
                if (uniqueApps.size() <= 1) {
                    sorted = ListUtils.toList(uniqueApps);
                } else {
                    Object[] array = uniqueApps.toArray(new Object[0]);
                    if (array.length > 1) {
                        Arrays.sort(array, comparator);
                    }
                    // Arrays.asList gives a fixed-size list backed by the sorted array.
                    sorted = Arrays.asList(array);
                }
                result.success(sorted);
                return;
            }
            default:
                result.notImplemented();
                return;
        }
    }

    @Override
    public void reply(Object obj) {
        FocusLockChannelHandler outer = (FocusLockChannelHandler) this.target;
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponseHandler) outer.target).onResponse(handled);
    }
}

/*
 * Watches which app comes to the foreground and, while a focus session is active, covers packages
 * from the blocked list with a full-screen overlay. Every other package, or any package when no
 * session is active, gets the overlay torn down. Overlay state lives in static OverlayState
 * fields, which MainActivity also clears, so showing and hiding are coordinated through those
 * fields rather than through instance state. The order of checks in each event matters: session
 * state first, then the app's own package, then the blocked list, then the post-open suppression
 * window, and only then building the overlay.
 */
package com.cyrolin.focuslock_app.guard;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Result;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CollectionUtils;
import unnamed.DelayedTask;
import unnamed.FocusLockSession;
import unnamed.GuardScheduler;
import unnamed.ListBuilder;
import unnamed.OverlayState;
import unnamed.ResultFactory;
import unnamed.StringList;

/**
 * Accessibility guard: while a focus session runs, covers blocked apps with a
 * full-screen overlay and removes the overlay everywhere else.
 */
public final class FocusAccessibilityService extends AccessibilityService {

    /**
     * Each event resolves to exactly one outcome: ignore, tear down, keep the existing overlay, or
     * build a new one. The teardown block below is the same sequence MainActivity.onResume runs.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // onServiceConnected already narrows delivery to window-state changes, and this check
        // drops anything else that still arrives.
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            return;

        Context context = getApplicationContext();
        // Session state is read once per event, before any package checks, so every branch below
        // works from the same answer.
        boolean hasActiveSession = FocusLockSession.isSessionActive(context);

        // GuardScheduler.schedule runs on every window change, including when no session is
        // active.
        GuardScheduler.schedule(context);

        CharSequence charSequence = event.getPackageName();
        String pkg = charSequence != null ? charSequence.toString() : null;
        if (pkg == null) return;
        // Events from FocusLock's own package remove the overlay only when no session is active.
        // With a session running, the event returns without touching the overlay.
        if (pkg.equals(getPackageName())) {
            if (!hasActiveSession) {
                ViewManager manager = OverlayState.overlayManager;
                if (manager != null) {
                    LinearLayout view = OverlayState.overlayView;
                    if (view != null) {
                        try {
                            manager.removeView(view);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
                OverlayState.overlayManager = null;
                OverlayState.overlayView = null;
                OverlayState.timerView = null;
                OverlayState.statusView = null;
                Handler pending = OverlayState.handler;
                if (pending != null) {
                    pending.removeCallbacksAndMessages(null);
                }
                OverlayState.handler = null;
                OverlayState.posted = false;
                return;
            }
            return;
        }
        // With no active session, any foreground package clears the overlay, so a finished session
        // never leaves a stale cover behind.
        if (!hasActiveSession) {
            Log.d("FocusLock", "no session: dismiss overlay");
            ViewManager manager = OverlayState.overlayManager;
            if (manager != null) {
                LinearLayout view = OverlayState.overlayView;
                if (view != null) {
                    try {
                        manager.removeView(view);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            OverlayState.overlayManager = null;
            OverlayState.overlayView = null;
            OverlayState.timerView = null;
            OverlayState.statusView = null;
            Handler pending = OverlayState.handler;
            if (pending != null) {
                pending.removeCallbacksAndMessages(null);
            }
            OverlayState.handler = null;
            OverlayState.posted = false;
            return;
        }
        // The blocked set is re-read from preferences on every event, so changes stored under this
        // key take effect on the next window change.
        SharedPreferences prefs = FocusLockSession.getPrefs(context);
        List<String> knownDistracting = FocusLockSession.DISTRACTING_PACKAGES;
        // A missing or unreadable stored list falls back to the known distracting packages.
        String cached = prefs.getString("flutter.focuslock.blocked_packages", null);
        Set<String> blocked;
        if (cached == null) {
            // A key that is absent uses DISTRACTING_PACKAGES directly.
            blocked = CollectionUtils.toSet(knownDistracting);
        } else {
            Object parsed;
            try {
                // A stored value that is not a JSON array throws inside the try and ends up as a
                // failure Result, which then selects the fallback set.
                JSONArray arr = new JSONArray(cached);
                StringList out = new StringList();
                int i = 0;
                int n = arr.length();
                while (i < n) {
                    // optString turns non-string elements into their text form, so a numeric entry
                    // such as 5 becomes "5" rather than being dropped.
                    String optString = arr.optString(i);
                    // Trim whitespace and space characters from both ends.
                    int end = optString.length() - 1;
                    int start = 0;
                    boolean startFound = false;
                    while (start <= end) {
                        char c = optString.charAt(!startFound ? start : end);
                        boolean isSpace = Character.isWhitespace(c) || Character.isSpaceChar(c);
                        if (!startFound) {
                            if (!isSpace) {
                                startFound = true;
                                continue;
                            }
                            start++;
                            continue;
                        }
                        if (!isSpace) {
                            break;
                        }
                        end--;
                    }
                    end++;
                    String trimmed = optString.subSequence(start, end).toString();
                    if (trimmed.length() > 0) {
                        out.add(trimmed);
                    }
                    i++;
                }
                // Freeze the builder; an empty result becomes the shared empty set.
                ListBuilder backing = out.backing;
                backing.checkIsMutable();
                backing.isReadOnly = true;
                // A stored array that yields no entries becomes StringList.EMPTY rather than the
                // fallback. Only a parse failure reverts to DISTRACTING_PACKAGES.
                parsed = Result.constructor_impl(out.backing.size <= 0 ? StringList.EMPTY : out);
            } catch (Throwable th) {
                parsed = ResultFactory.createFailure(th);
            }
            Set<String> fallback = CollectionUtils.toSet(knownDistracting);
            blocked = (Set<String>) (Result.isFailure_impl(parsed) ? fallback : parsed);
        }
        if (blocked.contains(pkg)) {
            // Inside the suppression window a blocked app is uncovered instead of blocked.
            // Example: if MainActivity resumed at uptime 50,000 ms, suppressUntil is 60,000. A
            // blocked app opened at 55,000 gets no overlay, while one opened at 61,000 is covered.
            if (SystemClock.uptimeMillis() < OverlayState.suppressUntil) {
                Log.d("FocusLock", "app visible: suppress re-show (" + pkg + ")");
                ViewManager manager = OverlayState.overlayManager;
                if (manager != null) {
                    LinearLayout view = OverlayState.overlayView;
                    if (view != null) {
                        try {
                            manager.removeView(view);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
                OverlayState.overlayManager = null;
                OverlayState.overlayView = null;
                OverlayState.timerView = null;
                OverlayState.statusView = null;
                Handler pending = OverlayState.handler;
                if (pending != null) {
                    pending.removeCallbacksAndMessages(null);
                }
                OverlayState.handler = null;
                OverlayState.posted = false;
                return;
            }
            Log.d("FocusLock", "blocking pkg=" + pkg);
            // While an overlay exists no new one is built. Switching between two blocked apps
            // keeps the original view, with its paused and strictness text as it was when created.
            if (OverlayState.overlayView != null) return;
            // The instanceof check turns an unexpected
            // service object into a quiet return instead of a ClassCastException.
            Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
            if (!(systemService instanceof WindowManager)) {
                systemService = null;
            }
            final WindowManager wm = (WindowManager) systemService;
            if (wm == null) return;
            LinearLayout root = new LinearLayout(context);
            // Padding is in raw pixels.
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setBackgroundColor(Color.parseColor("#0B0C10"));
            root.setPadding(48, 48, 48, 48);
            JSONObject readSession = FocusLockSession.readSession(context);
            boolean paused;
            // Without a stored session the overlay shows the active wording. A missing state field
            // defaults to "active", and any exception during the match also counts as not paused.
            if (readSession == null) {
                paused = false;
            } else {
                Object pausedResult;
                try {
                    pausedResult = Result.constructor_impl(Objects.equals(
                            readSession.optString("state", "active"), "paused"));
                } catch (Throwable th) {
                    pausedResult = ResultFactory.createFailure(th);
                }
                paused = (Boolean) (Result.isFailure_impl(pausedResult) ? Boolean.FALSE : pausedResult);
            }
            TextView tvStatus = new TextView(context);
            tvStatus.setText(paused ? "FOCUS SESSION PAUSED" : "FOCUS SESSION ACTIVE");
            tvStatus.setTextColor(Color.parseColor("#17A08C"));
            tvStatus.setTextSize(12.0f);
            tvStatus.setTypeface(Typeface.DEFAULT_BOLD);
            tvStatus.setGravity(Gravity.CENTER);
            TextView tvTitle = new TextView(context);
            tvTitle.setText("LOCKED IN");
            tvTitle.setTextColor(Color.parseColor("#F2F3F7"));
            tvTitle.setTextSize(44.0f);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setGravity(Gravity.CENTER);
            final TextView tvTimer = new TextView(context);
            // Remaining milliseconds are truncated to whole seconds, then split. For example,
            // 3,725,000 ms gives 3725 s, h=1, m=2, s=5, shown as "1:02:05". 125,000 ms has h=0, so
            // it shows "02:05".
            long totalSec = FocusLockSession.getRemainingMs(context) / 1000;
            long h = totalSec / 3600;
            long totalSec2 = totalSec % 3600;
            long m = totalSec2 / 60;
            long s = totalSec2 % 60;
            tvTimer.setText(h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s));
            tvTimer.setTextColor(Color.parseColor("#F2F3F7"));
            tvTimer.setTextSize(96.0f);
            tvTimer.setTypeface(Typeface.MONOSPACE);
            tvTimer.setGravity(Gravity.CENTER);
            TextView tvTask = new TextView(context);
            tvTask.setText(FocusLockSession.getSessionName(context));
            tvTask.setTextColor(Color.parseColor("#8A93A6"));
            tvTask.setTextSize(16.0f);
            tvTask.setGravity(Gravity.CENTER);
            tvTask.setMaxLines(2);
            String subText;
            // Six texts come from paused and not paused crossed with strict, hard, and anything
            // else. Any strictness that matches neither "strict" nor "hard" gets the default
            // wording.
            String strictness = FocusLockSession.getStrictness(context);
            if (paused) {
                if (Objects.equals(strictness, "strict")) {
                    subText = "Session paused — blocking continues.\nOpen FocusLock for the\n30-second emergency override to end it.";
                } else if (Objects.equals(strictness, "hard")) {
                    subText = "Session paused — blocking continues.\nHard Lock: no override, no exit.";
                } else {
                    subText = "Session paused — blocking continues.\nOpen FocusLock to resume or end it.";
                }
            } else {
                if (Objects.equals(strictness, "strict")) {
                    subText = "Strict Mode: no early exit. Open FocusLock for the\n30-second emergency override if you truly need out.";
                } else if (Objects.equals(strictness, "hard")) {
                    subText = "Hard Lock - blocking holds until the timer expires.\nNo override, no exit.";
                } else {
                    subText = "This app is blocked until your session ends.\nOpen FocusLock to end it early or take a break.";
                }
            }
            TextView tvSub = new TextView(context);
            tvSub.setText(subText);
            tvSub.setTextColor(Color.parseColor("#6F7482"));
            tvSub.setTextSize(13.0f);
            tvSub.setGravity(Gravity.CENTER);
            final TextView statusView = new TextView(context);
            statusView.setTextColor(Color.parseColor("#8A93A6"));
            statusView.setTextSize(13.0f);
            statusView.setGravity(Gravity.CENTER);
            // The order of addView calls fixes the vertical order on screen, so statusView sits
            // between the task name and the explanation text.
            root.addView(tvStatus);
            root.addView(tvTitle);
            root.addView(tvTimer);
            root.addView(tvTask);
            root.addView(statusView);
            root.addView(tvSub);
            OverlayState.statusView = statusView;
            // Fill the status line before the first tick.
            OverlayState.refresh(context);
            // The arguments are full width and height, the application-overlay window type,
            // FLAG_NOT_FOCUSABLE, and a translucent pixel format. Because the window is not
            // focusable, key input still goes to the window beneath it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            try {
                wm.addView(root, params);
            } catch (SecurityException e) {
                Log.w("FocusLock", "TYPE_APPLICATION_OVERLAY denied; trying accessibility overlay", e);
                params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                params.token = null;
                try {
                    wm.addView(root, params);
                } catch (Exception e2) {
                    Log.e("FocusLock", "Accessibility overlay also denied", e2);
                    return;
                }
            } catch (Exception other) {
                Log.e("FocusLock", "Overlay rejected (" + other.getClass().getName() + ")", other);
                return;
            }
            // The references are stored only after addView succeeded, so teardown never calls
            // removeView on a view that was never added.
            OverlayState.overlayManager = wm;
            OverlayState.overlayView = root;
            OverlayState.timerView = tvTimer;
            // posted stops a second tick loop from starting. The handler is stored so every
            // teardown path can cancel its callbacks.
            if (OverlayState.posted) return;
            OverlayState.posted = true;
            Handler handler = new Handler(Looper.getMainLooper());
            OverlayState.handler = handler;
            handler.post(new DelayedTask(context, 0));
            return;
        }
        Log.d("FocusLock", "allowed pkg=" + pkg + ": dismiss overlay");
        // Going back to the launcher or system UI ends the post-open suppression.
        if (pkg.equals("com.oppo.launcher") || pkg.equals("com.android.launcher3") ||
                pkg.startsWith("com.android.systemui") ||
                pkg.endsWith(".launcher")) {
            OverlayState.suppressUntil = 0L;
        }
        ViewManager manager = OverlayState.overlayManager;
        if (manager != null) {
            LinearLayout view = OverlayState.overlayView;
            if (view != null) {
                try {
                    manager.removeView(view);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        OverlayState.overlayManager = null;
        OverlayState.overlayView = null;
        OverlayState.timerView = null;
        OverlayState.statusView = null;
        Handler pending = OverlayState.handler;
        if (pending != null) {
            pending.removeCallbacksAndMessages(null);
        }
        OverlayState.handler = null;
        OverlayState.posted = false;
    }

    /**
     * Interruptions need no handling, because every event rebuilds its decision from stored state.
     */
    @Override
    public void onInterrupt() {
    }

    /**
     * Event filtering is set at runtime: only window-state changes, delivered at most every 100
     * ms, with generic feedback.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = getServiceInfo();
        if (info != null) {
            info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            info.notificationTimeout = 100L;
        }
        setServiceInfo(info);
        Context appContext = getApplicationContext();
        // Scheduling also runs on connect, so the guard's scheduling starts before any window
        // change arrives.
        GuardScheduler.schedule(appContext);
        Log.d("FocusLock", "guard connected (app)");
    }
}

/*
 * Runs a foreground service whose ongoing notification shows the live session's mode and remaining
 * time. onStartCommand builds the notification from stored session data. If there is no live
 * session, it hands the stale session to GuardScheduler.restore and stops itself. Otherwise it
 * enters the foreground and (re)posts one tick runnable on the main-thread handler. onDestroy
 * cancels that tick and removes the notification, and the static running flag reports whether an
 * instance currently exists.
 */
package com.cyrolin.focuslock_app.guard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cyrolin.focuslock_app.MainActivity;

import java.util.Locale;
import java.util.Objects;

import kotlin.Result;

import org.json.JSONObject;

import unnamed.DelayedTask;
import unnamed.FocusLockSession;
import unnamed.ForegroundCompat;
import unnamed.GuardScheduler;
import unnamed.NotificationHelper;
import unnamed.OverlayState;
import unnamed.ResultFactory;

public final class SessionNotificationService extends Service {
    /**
     * This id is used only on the pre-API-34 startForeground path.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * True only while this service is alive: onCreate sets it, onDestroy clears it.
     */
    public static boolean running;
    public static volatile String statusLabel;

    public JSONObject session;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared runnable instance lets onStartCommand remove it before posting, so repeated start
     * commands never stack several tick loops.
     */
    public final DelayedTask tickRunnable = new DelayedTask(this, 1);

    /**
     * Returns null unless the stored session is live. A paused session is live while
     * pausedRemainingMs > 0. Otherwise the session is live while wall-clock now is before endTime.
     * For example, endTime 1,000,000 with now 999,000 is live, and a missing endTime reads as 0,
     * so the session is never live. Any exception counts as not live.
     */
    public final Notification buildNotification() {
        Context appContext = getApplicationContext();
        JSONObject sess = FocusLockSession.readSession(appContext);
        if (sess != null) {
            Object live;
            try {
                live = Result.constructor_impl(Objects.equals(sess.optString("state", "active"), "paused") ?
                        sess.optLong("pausedRemainingMs", 0L) > 0L :
                        System.currentTimeMillis() < sess.optLong("endTime", 0L));
            } catch (Throwable th) {
                live = ResultFactory.createFailure(th);
            }
            if ((Boolean) (Result.isFailure_impl(live) ? Boolean.FALSE : live)) {
                final boolean isBreak = Objects.equals(sess.optString("type", "focus"), "break");
                final boolean isPaused = Objects.equals(sess.optString("state", "active"), "paused");

                final String taskName = FocusLockSession.getSessionName(appContext);

                long remaining = FocusLockSession.getRemainingMs(appContext);
                String timeStr;
                // Example: 3,725,000 ms formats as "1:02:05" and 125,000 ms as "02:05". Locale.US
                // keeps the digits ASCII whatever the device locale is.
                if (remaining >= 3600000L) {
                    long h = remaining / 3600000;
                    long m = remaining / 60000 % 60;
                    long s = remaining / 1000 % 60;
                    timeStr = String.format(Locale.US, "%d:%02d:%02d", h, m, s);
                } else {
                    long m2 = remaining / 60000;
                    long s2 = (remaining / 1000) % 60;
                    timeStr = String.format(Locale.US, "%02d:%02d", m2, s2);
                }

                // Headline leads with live state (paused / break / locked); the timer follows it.
                final String title = isPaused ? "PAUSED - " + timeStr : isBreak ? "Break - " + timeStr : "LOCKED IN - " + timeStr;
                // Paused takes priority over break, which takes priority over focus, in both the
                // body and the accent color, matching the title.
                final String body = isPaused ? taskName + " · blocking holds" : isBreak ? taskName + " · blocking released" : taskName + " · tap to open";
                final int accent = isPaused ? 0xFFD97706 : isBreak ? 0xFF64748B : 0xFF17A08C;

                Intent openIntent = new Intent(this, MainActivity.class);
                // The fixed request code 0 makes every rebuild reuse one PendingIntent that opens
                // MainActivity.
                PendingIntent openPending = PendingIntent.getActivity(this, 0, openIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // setOngoing keeps the notification from being swiped away, and setOnlyAlertOnce
                // stops repeated notify calls with the same id from re-alerting.
                // VISIBILITY_PRIVATE hides the text on a secure lock screen.
                return NotificationHelper.builder(this)
                        .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
                        .setColor(accent)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(openPending)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setShowWhen(false)
                        .setCategory("stopwatch")
                        .setVisibility(Notification.VISIBILITY_PRIVATE)
                        .build();
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The channel is created here, before onStartCommand can call startForeground, which needs an
     * existing channel on API 26 and above.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        NotificationManager manager = getSystemService(NotificationManager.class);
        NotificationChannel channel = NotificationHelper.buildChannel();
        NotificationHelper.setupChannel(channel);
        NotificationHelper.applyChannel(channel);
        manager.createNotificationChannel(channel);
    }

    /**
     * Clearing running and removing the pending tick come before super, and
     * STOP_FOREGROUND_REMOVE also removes the notification.
     */
    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(tickRunnable);
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = buildNotification();
        // Returning START_NOT_STICKY after stopSelf keeps the system from restarting a service
        // that has no session to show.
        if (notification == null) {
            Context appContext = getApplicationContext();
            JSONObject stale = FocusLockSession.readSession(appContext);
            if (stale != null) {
                GuardScheduler.restore(appContext, stale);
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        // From API 34 the foreground start goes through ForegroundCompat instead of the
        // two-argument startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundCompat.startForeground(this, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // Removing before posting restarts the tick immediately on every start command without
        // duplicating it. START_STICKY asks the system to recreate the service if it is killed.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
        return START_STICKY;
    }
}

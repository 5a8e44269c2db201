/*
 * Starts the session countdown service, and posts the notice that a session has ended.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyrolin.focuslock_app.MainActivity;
import com.cyrolin.focuslock_app.guard.SessionNotificationService;

public final class SessionNotifications {
    private SessionNotifications() {
    }

    /**
     * The platform expects the started service to call startForeground soon after; otherwise the
     * system stops it with an error.
     */
    public static void start(Context context) {
        context.startForegroundService(new Intent(context, SessionNotificationService.class));
    }

    /** Posts a one-off notice that opens MainActivity; a second notice with the same id replaces it. */
    public static void showSessionEnded(Context context, String id, String title, String body) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel is built and registered before each post, so the notice has its channel even
        // when the countdown service never ran.
        NotificationChannel channel = NotificationHelper.buildChannel();
        NotificationHelper.setupChannel(channel);
        NotificationHelper.applyChannel(channel);
        manager.createNotificationChannel(channel);
        // With request code 0 and FLAG_UPDATE_CURRENT, all notices share one PendingIntent, which
        // is updated in place. FLAG_IMMUTABLE is required on API 31 and above.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notice = NotificationHelper.builder(context)
                .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        // The tag is the id and the number is always 0, so notices with different ids stand side
        // by side.
        manager.notify(id, 0, notice);
    }
}

/*
 * The low-importance notification channel of the session countdown, and builders on it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
    public static final String CHANNEL_ID = "focuslock_session";

    private NotificationHelper() {
    }

    /**
     * Low importance lets the countdown show without making a sound.
     */
    public static NotificationChannel buildChannel() {
        return new NotificationChannel(CHANNEL_ID, "Focus session", NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * These settings only count if they are made before createNotificationChannel;
     * SessionNotifications calls buildChannel, setupChannel and applyChannel, then creates the
     * channel.
     */
    public static void setupChannel(NotificationChannel channel) {
        channel.setDescription("Time left in the running focus session");
    }

    public static void applyChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
        channel.setSound(null, null);
    }

    /**
     * On API 26 and above, a notification built here shows only once a channel with CHANNEL_ID
     * exists.
     */
    public static Notification.Builder builder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}

/*
 * The once-a-second ticks. Kind 0, owned by a Context, re-shows the remaining time and status line
 * of the overlay while it stands. Kind 1, owned by SessionNotificationService, rebuilds the
 * countdown notification, or ends the service once no session is live.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.cyrolin.focuslock_app.guard.SessionNotificationService;

import org.json.JSONObject;

/**
 * Each run reposts the same instance after 1000 ms, so one object keeps ticking until its stop
 * case returns without reposting, or until its handler's callbacks are removed.
 */
public final class DelayedTask implements Runnable {
    public final Object owner;
    /**
     * Any value other than 0 takes the notification branch, and owner is cast to match, so an
     * owner of the wrong type fails with ClassCastException on the first run.
     */
    public final int kind;

    public DelayedTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            tickOverlay((Context) owner);
        } else {
            tickNotification((SessionNotificationService) owner);
        }
    }

    private void tickOverlay(Context context) {
        TextView timer = OverlayState.timerView;
        Handler handler = OverlayState.handler;
        // Once the overlay is torn down these fields are null, so the tick returns without
        // reposting and the loop ends.
        if (OverlayState.overlayView == null || timer == null || handler == null) {
            return;
        }
        // Integer division truncates: 3,725,000 ms gives 3725 s, so h=1, m=2, s=5 and "1:02:05",
        // while 125,000 ms gives 125 s and "02:05".
        long totalSec = FocusLockSession.getRemainingMs(context) / 1000;
        long h = totalSec / 3600;
        long m = totalSec % 3600 / 60;
        long s = totalSec % 60;
        timer.setText(h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s));
        OverlayState.refresh(context);
        handler.postDelayed(this, 1000L);
    }

    private void tickNotification(SessionNotificationService service) {
        Notification notification = service.buildNotification();
        // A null notification is taken to mean that no session is live: the stored session's
        // overlay is removed, and the service stops without reposting.
        if (notification == null) {
            Context appContext = service.getApplicationContext();
            JSONObject stale = FocusLockSession.readSession(appContext);
            if (stale != null) {
                GuardScheduler.restore(appContext, stale);
            }
            service.stopSelf();
            return;
        }
        // Posting under the id used for the foreground start replaces the notification in place.
        service.getSystemService(NotificationManager.class).notify(ForegroundCompat.NOTIFICATION_ID, notification);
        service.handler.postDelayed(this, 1000L);
    }
}

/*
 * The blocking overlay's state, shared by the accessibility guard and MainActivity: the window
 * manager and views of the live overlay, the handler of its tick, and the end of the suppression
 * window that follows opening the app.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public final class OverlayState {
    public static long suppressUntil;
    public static ViewManager overlayManager;
    public static LinearLayout overlayView;
    public static TextView timerView;
    public static TextView statusView;
    public static Handler handler;
    public static boolean posted;

    private OverlayState() {
    }

    /** Takes down the live overlay, if any, and stops its tick. */
    public static void dismiss() {
        // The view is removed only when both the manager and the view are set. The
        // IllegalArgumentException that WindowManager throws for a view that is not attached is
        // swallowed, so the teardown still finishes.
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
        // Clearing overlayView matters because the guard skips building a new overlay while it is
        // non-null.
        OverlayState.overlayManager = null;
        OverlayState.overlayView = null;
        OverlayState.timerView = null;
        OverlayState.statusView = null;
        // Cancelling everything on the handler stops the queued ticks. Resetting posted lets the
        // next overlay post a fresh task.
        Handler pending = OverlayState.handler;
        if (pending != null) {
            pending.removeCallbacksAndMessages(null);
        }
        OverlayState.handler = null;
        OverlayState.posted = false;
    }

    /** Fills the status line under the task name: when the stored session ends, or that it is paused. */
    public static void refresh(Context context) {
        TextView view = statusView;
        if (view == null) {
            return;
        }
        JSONObject session = FocusLockSession.readSession(context);
        if (session == null) {
            view.setText("");
        } else if (Objects.equals(session.optString("state", "active"), "paused")) {
            view.setText("Paused");
        } else {
            view.setText("Ends at " + new SimpleDateFormat("HH:mm", Locale.US).format(new Date(session.optLong("endTime", 0L))));
        }
    }

    /** Hands a task to a dispatcher. */
    public static void execute(CoroutineDispatcher dispatcher, CoroutineContext context, Runnable task) {
        dispatcher.dispatch(context, task);
    }
}

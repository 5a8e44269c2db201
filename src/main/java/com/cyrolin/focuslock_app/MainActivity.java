/*
 * Registers the method-channel handler with the Flutter host when it is created.
 * Tears down any FocusLock blocking overlay whenever this activity comes to the foreground, and
 * opens a short window in which the accessibility guard will not put it back.
 */
package com.cyrolin.focuslock_app;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ViewManager;
import android.widget.LinearLayout;

import unnamed.BaseActivity;
import unnamed.FocusLockChannelHandler;
import unnamed.OverlayState;

public final class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChannelCallHandler(new FocusLockChannelHandler(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The FocusLock app was just opened. Hide any live blocking overlay and
        // suppress re-shows for 10s so the app stays reachable even if the guard
        // still re-targets this package.
        OverlayState.suppressUntil = SystemClock.uptimeMillis() + 10000L;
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
}

/*
 * Registers the method-channel handler with the Flutter host when it is created.
 * Tears down any FocusLock blocking overlay whenever this activity comes to the foreground, and
 * opens a short window in which the accessibility guard will not put it back.
 */
package com.cyrolin.focuslock_app;

import android.os.Bundle;
import android.os.SystemClock;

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
        OverlayState.dismiss();
    }
}

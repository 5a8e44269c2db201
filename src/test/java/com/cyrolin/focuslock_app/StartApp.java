package com.cyrolin.focuslock_app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelCall;
import unnamed.MethodChannelResult;

/**
 * Starts the app under Robolectric: launches MainActivity, plays the Dart side by sending channel
 * calls through the handler that MainActivity registered, and prints the replies. Not part of the
 * test run; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String method : new String[]{"status", "batteryStatus", "installedApps", "sessionCountdown", "share"}) {
            activity.deliverChannelCall(new ChannelCall(method, null), new MethodChannelResult() {
                @Override
                public void success(Object result) {
                    System.out.println(method + " -> " + result);
                }

                @Override
                public void error(String code, String message, Object details) {
                    System.out.println(method + " -> error " + code + ": " + message);
                }

                @Override
                public void notImplemented() {
                    System.out.println(method + " -> not implemented");
                }
            });
        }
    }
}

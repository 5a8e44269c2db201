/*
 * Stand-in for the Flutter host activity and its engine: a plain Activity that keeps the
 * method-call handler the app registers and hands it each call that comes from the Dart side. No
 * Flutter engine or Dart code runs here.
 */
package unnamed;

import android.app.Activity;

public class BaseActivity extends Activity {
    private ChannelCallHandler channelCallHandler;

    public void setChannelCallHandler(ChannelCallHandler handler) {
        this.channelCallHandler = handler;
    }

    /** Delivers one call from the Dart side to the registered handler, as the engine would. */
    public void deliverChannelCall(ChannelCall call, MethodChannelResult result) {
        channelCallHandler.onMethodCall(call, result);
    }
}

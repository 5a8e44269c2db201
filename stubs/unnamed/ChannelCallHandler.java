/*
 * Stand-in for Flutter's method-call handler: what the host hands each call from the Dart side.
 */
package unnamed;

public interface ChannelCallHandler {
    void onMethodCall(ChannelCall call, MethodChannelResult result);
}

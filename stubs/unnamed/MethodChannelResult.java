/*
 * Stand-in for Flutter's method-channel result: the one answer a call sends back to the Dart side.
 */
package unnamed;

public interface MethodChannelResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}

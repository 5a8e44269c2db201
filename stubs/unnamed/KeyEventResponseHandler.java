/*
 * Stand-in for Flutter's key-event response handler: told whether the framework handled a key.
 */
package unnamed;

public interface KeyEventResponseHandler {
    void onResponse(boolean handled);
}

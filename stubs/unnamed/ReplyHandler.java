/*
 * Stand-in for Flutter's message-channel reply: receives the Dart side's answer to a message.
 */
package unnamed;

public interface ReplyHandler {
    void reply(Object reply);
}

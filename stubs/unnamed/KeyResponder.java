/*
 * Stand-in for one of Flutter's key responders, which each get a chance at a key event.
 */
package unnamed;

public interface KeyResponder {
}

/*
 * Stand-in for Flutter's keyboard manager: the responders that each key event goes through.
 */
package unnamed;

public final class KeyEventQueue {
    public final KeyResponder[] responders;

    public KeyEventQueue(KeyResponder[] responders) {
        this.responders = responders;
    }
}

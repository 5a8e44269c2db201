/*
 * Tracks one key event's dispatch: its source queue, whether it was handled, and a counter that
 * starts at the queue's responder count.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventState
{
    public final KeyEvent event;
    public final KeyEventQueue queue;
    public boolean handled;
    public int remaining;

    public KeyEventState(KeyEventQueue queue, KeyEvent event)
    {
        this.queue = queue;
        this.remaining = queue.responders.length;
        this.handled = false;
        this.event = event;
    }
}

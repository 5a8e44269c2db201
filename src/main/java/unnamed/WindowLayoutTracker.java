/*
 * Keeps the latest window layout, mapped from the extensions WindowLayoutInfo, and passes it on to
 * registered listeners. The extensions library calls accept, which routes to
 * onWindowLayoutChanged. That method and addListener both run under one ReentrantLock, so a
 * listener added concurrently either gets the cached layout at once or is registered before the
 * update reaches it.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutTracker implements WindowLayoutConsumer, Consumer {
    public final Context context;
    public final ReentrantLock lock;
    public WindowLayout windowLayout;
    /**
     * Insertion-ordered and duplicate-free, so listeners are notified in the order they
     * registered. Adding the same listener again only replays the cached layout to it.
     */
    public final LinkedHashSet consumers;

    public WindowLayoutTracker(Context context) {
        this.context = context;
        this.lock = new ReentrantLock();
        this.consumers = new LinkedHashSet<>();
    }

    public final void onWindowLayoutChanged(WindowLayoutInfo windowLayoutInfo) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            this.windowLayout = WindowLayoutMapper.map(this.context, windowLayoutInfo);
            Iterator it = this.consumers.iterator();
            while (it.hasNext()) {
                ((WindowLayoutConsumer) it.next()).accept(this.windowLayout);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final void accept(Object o) {
        onWindowLayoutChanged((WindowLayoutInfo) o);
    }

    public final void addListener(WindowLayoutListener consumer) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            WindowLayout windowLayout = this.windowLayout;
            if (windowLayout != null) {
                // Replays the cached layout so that a late listener does not wait for the next
                // change; before any change, it receives nothing here.
                consumer.accept(windowLayout);
            }
            this.consumers.add(consumer);
        } finally {
            reentrantLock.unlock();
        }
    }
}

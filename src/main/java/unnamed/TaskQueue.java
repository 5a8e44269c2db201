/*
 * A thread-safe first-in, first-out queue of tasks waiting for a worker.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskQueue {
    private final ConcurrentLinkedQueue<Object> items = new ConcurrentLinkedQueue<>();
    /**
     * A separate counter lets getSize avoid walking the queue. It changes after add or poll, so it
     * can briefly lag the queue's contents.
     */
    private final AtomicInteger size = new AtomicInteger();

    public void addLast(Object item) {
        items.add(item);
        size.incrementAndGet();
    }

    /**
     * Returns null when the queue is empty. A null item can never be stored, because
     * ConcurrentLinkedQueue.add throws on null.
     */
    public Object removeFirstOrNull() {
        Object item = items.poll();
        if (item != null) {
            size.decrementAndGet();
        }
        return item;
    }

    public int getSize() {
        return size.get();
    }
}

/*
 * Runs submitted tasks on an underlying dispatcher while capping how many workers run at once at
 * parallelism. dispatch always queues the task first, then starts a worker only while the running
 * count is below the cap, reading the count without the lock and checking it again under the lock.
 * pollTask hands out queued tasks; when the queue is empty it gives up its worker slot under the
 * same lock and takes it back if a task arrived in the meantime.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends CoroutineDispatcher implements Delay {
    public static final AtomicIntegerFieldUpdater RUNNING_WORKERS_UPDATER = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers$volatile");
    private volatile int runningWorkers$volatile;
    public final int parallelism;
    public final TaskQueue taskQueue;
    public final Object lock;
    public final CoroutineDispatcher dispatcher;

    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        taskQueue.addLast(runnable);
        // When the cap is already reached, the task simply stays queued.
        if (RUNNING_WORKERS_UPDATER.get(this) < parallelism) {
            synchronized (lock) {
                if (RUNNING_WORKERS_UPDATER.get(this) >= parallelism) {
                    return;
                }
                // The slot is claimed under the lock before any task is polled, so concurrent
                // dispatch calls cannot push the count past parallelism.
                RUNNING_WORKERS_UPDATER.incrementAndGet(this);
            }
            Runnable task = pollTask();
            if (task != null) {
                try {
                    DispatchTask dispatchTask = new DispatchTask(this, task);
                    OverlayState.execute(dispatcher, this, dispatchTask);
                } catch (Throwable th) {
                    // If the hand-off throws, the claimed slot is released before rethrowing so
                    // that the count does not stay raised.
                    RUNNING_WORKERS_UPDATER.decrementAndGet(this);
                    throw th;
                }
            }
        }
    }

    public LimitedDispatcher(CoroutineDispatcher dispatcher, int parallelism) {
        // Without its own delay support, the fallback delay holder is touched
        if (!(dispatcher instanceof Delay)) {
            int fallback = DelayFallback.value;
        }
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
        this.taskQueue = new TaskQueue();
        this.lock = new Object();
    }

    public final Runnable pollTask() {
        while (true) {
            Runnable runnable = (Runnable) this.taskQueue.removeFirstOrNull();
            if (runnable != null) {
                return runnable;
            }
            synchronized (this.lock) {
                // Releasing the slot and checking the queue under the lock pairs with dispatch's
                // locked check: a task added before the release is seen here, and a dispatch after
                // it sees the freed slot.
                RUNNING_WORKERS_UPDATER.decrementAndGet(this);
                if (this.taskQueue.getSize() == 0) {
                    return null;
                }
                RUNNING_WORKERS_UPDATER.incrementAndGet(this);
            }
        }
    }

    @Override
    public final String toString() {
        return this.dispatcher + ".limitedParallelism(" + this.parallelism + ')';
    }
}

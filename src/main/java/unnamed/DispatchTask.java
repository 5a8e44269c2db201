/*
 * A worker of a LimitedDispatcher: runs its task, then each task that pollTask hands it, until
 * pollTask gives up the worker's slot by returning null.
 */
package unnamed;

public final class DispatchTask implements Runnable {
    public final LimitedDispatcher limited;
    public Runnable task;

    public DispatchTask(LimitedDispatcher limited, Runnable task) {
        this.limited = limited;
        this.task = task;
    }

    @Override
    public void run() {
        while (task != null) {
            task.run();
            task = limited.pollTask();
        }
    }
}

/*
 * Settings of semaphore segments: how many waiters one segment holds.
 */
package unnamed;

public final class SemaphoreSegmentKt {
    public static final int segmentSize = 16;

    private SemaphoreSegmentKt() {
    }
}

/*
 * A function reference to createSegment, used as a two-argument factory for SemaphoreSegment:
 * invoke takes a segment id and the previous segment and builds a new segment linked to that one.
 */
package unnamed;

public final class SegmentFactory extends FunctionReferenceBase implements Function2 {
    public static final SegmentFactory CREATE_SEGMENT_REF = new SegmentFactory(2, SemaphoreSegmentKt.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object id, Object previous) {
        // The id arrives boxed as a Number and is unboxed to a long.
        long longValue = ((Number) id).longValue();
        SemaphoreSegment semaphoreSegment = (SemaphoreSegment) previous;
        int segmentSize = SemaphoreSegmentKt.segmentSize;
        return new SemaphoreSegment(longValue, semaphoreSegment, 0);
    }
}

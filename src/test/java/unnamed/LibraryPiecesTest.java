/*
 * Plain JUnit tests, with no Android runtime, of the library-level classes in this package. They
 * check that LimitedDispatcher caps concurrency and frees a worker slot when a hand-off throws,
 * and that the shared dispatcher forwards tasks and arity checks reject the wrong objects. They
 * cover restricted and resumed continuations, segment linking and PendingRequest equality. They
 * also cover the share listener and callback, which answer a call once, and WindowLayoutTracker's
 * ordered delivery with replay of the last layout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.window.extensions.layout.WindowLayoutInfo;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.junit.Test;

public class LibraryPiecesTest {
    /**
     * Root completion whose context is EmptyContext; the continuations under test are built on top
     * of it.
     */
    private static final Continuation ROOT = () -> EmptyContext.INSTANCE;

    /**
     * Adapts an executor to a CoroutineDispatcher by ignoring the context and running each task on
     * the executor.
     */
    private static CoroutineDispatcher onExecutor(ExecutorService executor) {
        return new CoroutineDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable runnable) {
                executor.execute(runnable);
            }
        };
    }

    @Test
    public void limitedDispatcherRunsEveryTaskWithAtMostParallelismWorkers() throws Exception {
        // Six threads, more than the limit of 2, so any cap observed must come from
        // LimitedDispatcher and not from the pool.
        ExecutorService executor = Executors.newFixedThreadPool(6);
        LimitedDispatcher limited = new LimitedDispatcher(onExecutor(executor), 2);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(30);
        for (int i = 0; i < 30; i++) {
            limited.dispatch(EmptyContext.INSTANCE, () -> {
                // Records the highest number of tasks ever running at the same time.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    // The sleep keeps tasks overlapping, so a third worker would push the peak
                    // above 2.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                running.decrementAndGet();
                done.countDown();
            });
        }
        // All 30 tasks must finish, which shows that none was dropped while waiting for a free
        // worker.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        executor.shutdown();
        assertTrue(most.get() <= 2);
    }

    @Test
    public void limitedDispatcherReleasesTheSlotOfAFailedHandOff() {
        // An underlying dispatcher that throws on every hand-off.
        LimitedDispatcher limited = new LimitedDispatcher(new CoroutineDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable runnable) {
                throw new IllegalStateException("rejected");
            }
        }, 1);
        assertThrows(IllegalStateException.class, () -> limited.dispatch(EmptyContext.INSTANCE, () -> { }));
        // The worker count is back to 0 after the throw, so the slot taken for the failed worker
        // was returned and does not block later dispatches.
        assertEquals(0, LimitedDispatcher.RUNNING_WORKERS_UPDATER.get(limited));
    }

    @Test
    public void sharedDispatcherHandsTasksOnAndArityIsChecked() {
        assertSame(DefaultDispatcher.INSTANCE, CoroutineConfig.DISPATCHER);
        List<Object> seen = new ArrayList<>();
        // Records the context and runs the task inline, so the order of the two entries shows that
        // the context is passed before the task runs.
        CoroutineDispatcher direct = new CoroutineDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable runnable) {
                seen.add(context);
                runnable.run();
            }
        };
        // DISPATCHER.invoke forwards the context and task to the given dispatcher's dispatch and
        // returns Unit.
        assertSame(Unit.INSTANCE, CoroutineConfig.DISPATCHER.invoke(direct, EmptyContext.INSTANCE, (Runnable) () -> seen.add("ran")));
        assertEquals(List.of(EmptyContext.INSTANCE, "ran"), seen);

        // checkArity throws ClassCastException for an object that is not a function of that arity,
        // here a dispatcher at 2 and a string at 3. It returns the object unchanged when it is
        // one.
        assertThrows(ClassCastException.class, () -> ArityChecks.checkArity(2, DefaultDispatcher.INSTANCE));
        assertThrows(ClassCastException.class, () -> ArityChecks.checkArity(3, "not a function"));
        assertSame(SegmentFactory.CREATE_SEGMENT_REF, ArityChecks.checkArity(2, SegmentFactory.CREATE_SEGMENT_REF));
    }

    @Test
    public void restrictedContinuationAcceptsOnlyTheEmptyContext() {
        // A completion whose context is a LimitedDispatcher, not the empty context, is rejected in
        // the constructor with this message.
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> new RestrictedContinuation(() -> new LimitedDispatcher(null, 1)) {
                    @Override
                    public Object invokeSuspend(Object result) {
                        return result;
                    }
                });
        assertEquals("Coroutines with restricted suspension must have EmptyCoroutineContext", refused.getMessage());
        RestrictedContinuation accepted = new RestrictedContinuation(ROOT) {
            @Override
            public Object invokeSuspend(Object result) {
                return result;
            }
        };
        assertSame(EmptyContext.INSTANCE, accepted.getContext());
    }

    @Test
    public void resumedContinuationsCompleteTheirCallWithTheResult() {
        SharedPreferencesApi api = new SharedPreferencesApi();
        SharedPreferencesApiRegistrar registrar = new SharedPreferencesApiRegistrar();
        SetIntContinuation setInt = new SetIntContinuation(registrar, ROOT);
        // CallContinuation wraps SetIntContinuation, which wraps ROOT, so the context seen at the
        // top is still EmptyContext.
        CallContinuation call = new CallContinuation(api, setInt);
        assertSame(EmptyContext.INSTANCE, call.getContext());
        // invokeSuspend returns the value it was resumed with and leaves state at 0.
        assertEquals("stored", call.invokeSuspend("stored"));
        assertEquals(0, call.state);
        // The call stores the value under the key and completes at once with Unit.
        assertSame(Unit.INSTANCE, SharedPreferencesApi.call(api, "theme", "dark", call));
        assertEquals(Map.of("theme", "dark"), api.values);

        // Resuming sets the sign bit of state and re-enters setInt. The registrar clears that bit
        // and returns the result without storing, so state ends at 0 and the map stays empty.
        assertEquals(true, setInt.invokeSuspend(true));
        assertEquals(0, setInt.state);
        assertTrue(registrar.values.isEmpty());
    }

    @Test
    public void segmentFactoryLinksANewSegmentToThePreviousOne() {
        // The factory takes an id and the previous segment; the id may be a Long or an Integer,
        // since 1 comes back as 1L.
        SemaphoreSegment first = (SemaphoreSegment) SegmentFactory.CREATE_SEGMENT_REF.invoke(0L, null);
        SemaphoreSegment second = (SemaphoreSegment) SegmentFactory.CREATE_SEGMENT_REF.invoke(1, first);
        assertEquals(1L, second.id);
        assertSame(first, second.prev);
        assertNull(first.prev);
    }

    @Test
    public void pendingRequestComparesAllThreeFieldsNullMapIncluded() {
        // Equality compares type, quality and the options map by content, so a copied map is
        // equal. A null map differs from a non-null one.
        HashMap<String, String> options = new HashMap<>(Map.of("mime", "image/png"));
        assertEquals(new PendingRequest("image", 80, null), new PendingRequest("image", 80, null));
        assertEquals(new PendingRequest("image", 80, null).hashCode(), new PendingRequest("image", 80, null).hashCode());
        assertEquals(new PendingRequest("image", 80, options), new PendingRequest("image", 80, new HashMap<>(options)));
        assertNotEquals(new PendingRequest("image", 80, null), new PendingRequest("image", 80, options));
        assertNotEquals(new PendingRequest("image", 80, null), new PendingRequest("image", 90, null));
        assertNotEquals(new PendingRequest("image", 80, null), new PendingRequest("video", 80, null));
        assertEquals("PendingRequest(type=image, compressionQuality=80, androidSafOptions=null)", new PendingRequest("image", 80, null).toString());
    }

    @Test
    public void shareIsAnsweredOnceWithTheChosenTarget() {
        // Set as though the chooser had reported this target; the listener answers with this
        // value.
        SharePlusPendingIntent.result = "com.example.mail/.Compose";
        ShareActivityResultListener listener = new ShareActivityResultListener();
        RecordingResult result = new RecordingResult();
        listener.pendingResult = result;
        // Request code 1 is not the share request, so the listener ignores it and answers nothing.
        assertFalse(listener.handleActivityResult(1, -1, null));
        assertEquals(0, result.answers);
        assertTrue(listener.handleActivityResult(22643, -1, null));
        // The repeated share result is still reported as handled but does not answer the call a
        // second time.
        assertTrue(listener.handleActivityResult(22643, -1, null));
        assertEquals(1, result.answers);
        assertEquals("com.example.mail/.Compose", result.value);
    }

    @Test
    public void failedShareAnswersWithAnErrorAndSilencesTheListener() {
        ShareActivityResultListener listener = new ShareActivityResultListener();
        RecordingResult result = new RecordingResult();
        listener.pendingResult = result;
        // The call's arguments are the listener, which ties the callback's failure handling to
        // that listener.
        ShareResultCallback callback = new ShareResultCallback(new ChannelCall("share", listener), result);
        // A successful launch does not answer; the answer waits for the activity result.
        callback.invoke(new Result(Result.constructor_impl("fine")));
        assertEquals(0, result.answers);
        callback.invoke(new Result(ResultFactory.createFailure(new IllegalStateException("no app"))));
        assertEquals("Share failed", result.errorCode);
        // After the error answer, a later activity result adds no second answer.
        listener.handleActivityResult(22643, -1, null);
        assertEquals(1, result.answers);
    }

    @Test
    public void windowLayoutTrackerPassesLayoutsInOrderAndReplaysTheLast() {
        // Listeners added before any layout arrives receive nothing. accept delivers each layout
        // to the listeners in the order they were added, and a listener added later is given the
        // last layout at once.
        WindowLayoutTracker tracker = new WindowLayoutTracker(null);
        List<String> seen = new ArrayList<>();
        tracker.addListener(layout -> seen.add("first " + ((WindowLayout) layout).displayFeatures));
        tracker.addListener(layout -> seen.add("second " + ((WindowLayout) layout).displayFeatures));
        assertTrue(seen.isEmpty());
        tracker.accept(new WindowLayoutInfo(List.of("fold")));
        tracker.addListener(layout -> seen.add("late " + ((WindowLayout) layout).displayFeatures));
        assertEquals(List.of("first [fold]", "second [fold]", "late [fold]"), seen);
    }
}

/*
 * The shared dispatch function: a reference to OverlayState.execute, which hands a task to a
 * dispatcher.
 */
package unnamed;

import kotlin.Unit;

public final class DefaultDispatcher extends FunctionReferenceBase implements Dispatcher {
    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    private DefaultDispatcher() {
        super(3, OverlayState.class, "execute", "execute(Lunnamed/CoroutineDispatcher;Lunnamed/CoroutineContext;Ljava/lang/Runnable;)V", 0);
    }

    @Override
    public Object invoke(Object dispatcher, Object context, Object task) {
        OverlayState.execute((CoroutineDispatcher) dispatcher, (CoroutineContext) context, (Runnable) task);
        return Unit.INSTANCE;
    }
}

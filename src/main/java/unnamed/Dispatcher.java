/*
 * A function of three arguments that hands a task to a dispatcher: (dispatcher, context, task).
 */
package unnamed;

public interface Dispatcher {
    Object invoke(Object dispatcher, Object context, Object task);
}

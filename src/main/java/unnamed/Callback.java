/*
 * A function of one argument, called when an operation completes.
 */
package unnamed;

public interface Callback {
    Object invoke(Object result);
}

/*
 * A function of two arguments.
 */
package unnamed;

public interface Function2 {
    Object invoke(Object first, Object second);
}

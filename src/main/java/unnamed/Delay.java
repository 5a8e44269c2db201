/*
 * Marks a dispatcher that can schedule delayed work itself.
 */
package unnamed;

public interface Delay {
}

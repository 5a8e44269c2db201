/*
 * A listener that a WindowLayoutTracker passes each new window layout to.
 */
package unnamed;

public interface WindowLayoutListener extends WindowLayoutConsumer {
}

/*
 * Receives window layouts.
 */
package unnamed;

public interface WindowLayoutConsumer {
    void accept(Object layout);
}

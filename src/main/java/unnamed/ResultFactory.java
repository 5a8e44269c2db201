/*
 * Makes failed Results.
 */
package unnamed;

import kotlin.Result;

public final class ResultFactory {
    private ResultFactory() {
    }

    /**
     * Wraps the exception so a failure can travel as a plain Object value.
     */
    public static Object createFailure(Throwable exception) {
        return new Result.Failure(exception);
    }
}

/*
 * Gives Java callers the failure throwable of a kotlin Result that they hold as a plain Object.
 */
package result;

import kotlin.Result;

/**
 * Java access to kotlin.Result.exceptionOrNull, whose compiled name is not callable from Java.
 */
public final class ResultUtils {
    private ResultUtils() {
    }

    // The stored throwable when the value is a boxed Result failure, else null.
    public static Throwable exceptionOrNull(Object value) {
        // Null and success values both yield null.
        return value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
    }
}

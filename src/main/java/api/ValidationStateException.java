/*
 * IllegalStateException subtype carrying only a message, so it can be caught apart from other
 * IllegalStateExceptions.
 */
package api;

public final class ValidationStateException extends IllegalStateException {
    public ValidationStateException(String message) {
        super(message);
    }
}

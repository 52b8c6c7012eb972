/*
 * Unchecked exception; toString returns just "InvalidPortException", with no message text.
 */
package nan.exception;

public class InvalidPortException extends RuntimeException {
    public String toString() {
        return "InvalidPortException";
    }
}

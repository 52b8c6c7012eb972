/*
 * Unchecked exception; MessageHeader lookups throw it when a field is absent.
 */
package nan.exception;

public class NoSuchHeaderException extends RuntimeException {
    public String toString() {
        return "NoSuchHeaderException";
    }
}

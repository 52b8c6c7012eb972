/*
 * Unchecked exception whose toString yields only the fixed name "BadDateFormatException".
 */
package nan.exception;

public class BadDateFormatException extends RuntimeException {
    public String toString() {
        return "BadDateFormatException";
    }
}

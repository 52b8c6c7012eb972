/*
 * Unchecked exception whose toString gives only the fixed name "NotReadyException".
 */
package nan.exception;

public class NotReadyException extends RuntimeException {
    public String toString() {
        return "NotReadyException";
    }
}

/*
 * Unchecked exception whose toString gives only the fixed name "UnfinishedException".
 */
package nan.exception;

public class UnfinishedException extends RuntimeException {
    public String toString() {
        return "UnfinishedException";
    }
}

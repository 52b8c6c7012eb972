/*
 * NNTPException subtype; toString returns only the fixed name "NNTPResetException".
 */
package nan.exception.nntp;

public class NNTPResetException extends NNTPException {
    public String toString() {
        return "NNTPResetException";
    }
}

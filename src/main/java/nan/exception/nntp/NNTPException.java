package nan.exception.nntp;

/** Base class of the other exceptions in this package. **/
public class NNTPException extends RuntimeException {
    /**
     * Each subclass overrides this with its own fixed name; messages are omitted.
     */
    public String toString() {
        return "NNTPException";
    }
}

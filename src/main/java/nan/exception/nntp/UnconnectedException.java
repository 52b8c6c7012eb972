/*
 * NNTPException subtype whose toString reports "NNTPUnconnectedException", not its class name.
 */
package nan.exception.nntp;

public class UnconnectedException extends NNTPException {
    public String toString() {
        return "NNTPUnconnectedException";
    }
}

/*
 * NNTPException subtype, so catching NNTPException or RuntimeException also catches it.
 */
package nan.exception.nntp;

public class InvalidArticleException extends NNTPException {
    public String toString() {
        return "InvalidArticleException";
    }
}

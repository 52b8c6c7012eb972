/*
 * Unchecked exception whose toString returns only the fixed text "XMLParseException".
 */
package nan.exception;

public class XMLParseException extends RuntimeException {
    public String toString() {
        return "XMLParseException";
    }
}

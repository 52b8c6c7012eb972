/*
 * Unchecked base of SSHConnectException; toString returns only "SSHException".
 */
package nan.exception.ssh;

public class SSHException extends RuntimeException {
    public String toString() {
        return "SSHException";
    }
}

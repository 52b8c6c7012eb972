/*
 * SSHException subtype, so catching SSHException also catches this one.
 */
package nan.exception.ssh;

public class SSHConnectException extends SSHException {
    public String toString() {
        return "SSHConnectException";
    }
}

// Stand-in for the MindTerm class SSH2Exception, backed by JSch: it wraps JSch's failures.
package com.mindbright.ssh2;

/**
 * Thrown when an SSH2 operation (connecting, authenticating, opening a channel) fails.
 */
public class SSH2Exception extends Exception {

  /**
   * Creates an exception with a message and the underlying cause.
   *
   * @param message what failed.
   * @param cause the underlying exception, usually a JSchException.
   */
  public SSH2Exception( String message, Throwable cause ) {
    super( message, cause );
  }

}

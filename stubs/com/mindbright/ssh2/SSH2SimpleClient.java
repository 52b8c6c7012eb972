// Stand-in for the MindTerm class SSH2SimpleClient, backed by JSch: it connects the JSch session
// with password authentication.
package com.mindbright.ssh2;

import com.jcraft.jsch.JSchException;

/**
 * Authenticates on an SSH2 transport with a user name and password.
 */
public class SSH2SimpleClient {

  private final SSH2Connection connection;


  /**
   * Does the SSH handshake on the transport and authenticates with the password.
   *
   * @param transport the transport to authenticate on.
   * @param user the user name.
   * @param password the password.
   * @throws SSH2Exception if the handshake fails or the password is refused.
   */
  public SSH2SimpleClient( SSH2Transport transport, String user, String password ) throws SSH2Exception {
    try {
      connection = new SSH2Connection( transport.connect( user, password ) );
    } catch( JSchException je ) {
      throw new SSH2Exception( "SSH connection or authentication failed: " + je.getMessage(), je );
    }
  }


  /**
   * Gets the authenticated connection.
   *
   * @return the connection, for port forwards and SFTP.
   */
  public SSH2Connection getConnection() {
    return connection;
  }

}

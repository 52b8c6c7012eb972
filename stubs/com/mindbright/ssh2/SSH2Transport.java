// Stand-in for the MindTerm class SSH2Transport, backed by JSch: the JSch session runs over the
// socket given to the constructor.
package com.mindbright.ssh2;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * An SSH2 connection over an already connected socket. The handshake and authentication happen
 * when an SSH2SimpleClient is created on it. The server's host key is accepted without checking,
 * as no known-hosts file is kept.
 */
public class SSH2Transport {

  private final Socket socket;
  private Session session;


  /**
   * Creates a transport over the given socket.
   *
   * @param socket a socket already connected to the SSH server.
   * @param preferences the transport settings (only held by this stand-in).
   * @param random the random source (only held: JSch uses its own).
   */
  public SSH2Transport( Socket socket, SSH2Preferences preferences, SecureRandomAndPad random ) {
    this.socket = socket;
  }


  /**
   * Does the SSH handshake over the socket and authenticates with a password.
   *
   * @param user the user name.
   * @param password the password.
   * @return the connected JSch session.
   * @throws JSchException if the handshake or the authentication fails; JSch then closes the socket.
   */
  Session connect( String user, String password ) throws JSchException {
    Session s = new JSch().getSession( user, socket.getInetAddress().getHostAddress(), socket.getPort() );
    s.setSocketFactory( new SocketFactory() {
      public Socket createSocket( String host, int port ) {
        return socket;
      }
      public InputStream getInputStream( Socket given ) throws IOException {
        return given.getInputStream();
      }
      public OutputStream getOutputStream( Socket given ) throws IOException {
        return given.getOutputStream();
      }
    } );
    s.setConfig( "StrictHostKeyChecking", "no" );
    s.setConfig( "PreferredAuthentications", "password" );
    s.setPassword( password.getBytes( StandardCharsets.UTF_8 ) );
    session = s;
    s.connect();
    return s;
  }


  /**
   * Checks whether the SSH session is up.
   *
   * @return true from successful authentication until the connection is closed or lost.
   */
  public boolean isConnected() {
    return session != null && session.isConnected();
  }


  /**
   * Closes the SSH session, its forwards and channels, and the socket.
   *
   * @param description the reason for disconnecting (not sent: JSch sends no reason text).
   */
  public void normalDisconnect( String description ) {
    if( session != null ) {
      session.disconnect();
    }
    try {
      socket.close();
    } catch( IOException ioe ) {
      // Already closed or broken: nothing left to release.
    }
  }

}

// Stand-in for the MindTerm class SSH2Connection, backed by JSch: it wraps a connected JSch
// session.
package com.mindbright.ssh2;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * An authenticated SSH2 connection on which port forwards and SFTP channels are opened.
 */
public class SSH2Connection {

  private final Session session;


  SSH2Connection( Session session ) {
    this.session = session;
  }


  Session getSession() {
    return session;
  }


  /**
   * Listens on a local address and port and forwards each connection made to it through the
   * SSH server to the remote host and port.
   *
   * @param localHost the local address to listen on, e.g. "localhost".
   * @param localPort the local port to listen on.
   * @param remoteHost the host to connect to, as seen from the SSH server.
   * @param remotePort the port to connect to on the remote host.
   * @throws IOException if the local port cannot be bound or the connection is closed.
   */
  public void newLocalForward( String localHost, int localPort, String remoteHost, int remotePort )
    throws IOException {
    try {
      session.setPortForwardingL( localHost, localPort, remoteHost, remotePort );
    } catch( JSchException je ) {
      throw new IOException( "Local forward " + localHost + ":" + localPort + " failed: " + je.getMessage(), je );
    }
  }


  /**
   * Stops the local forward listening on the given address and port, and waits (at most a second)
   * until the port is free again, so a new forward can be opened on it at once. Does nothing if
   * there is no such forward.
   *
   * @param localHost the local address the forward listens on.
   * @param localPort the local port the forward listens on.
   */
  public void deleteLocalForward( String localHost, int localPort ) {
    try {
      session.delPortForwardingL( localHost, localPort );
    } catch( JSchException je ) {
      // No such forward (or the session is gone): nothing is listening any more.
      return;
    }
    // JSch closes its listening socket while its accept thread is blocked on it, and the JDK frees
    // the port only once that thread has woken up, shortly after.
    for( int i = 0; i < 100 && !isFree( localHost, localPort ); i++ ) {
      try {
        Thread.sleep( 10 );
      } catch( InterruptedException ie ) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }


  private static boolean isFree( String host, int port ) {
    try {
      new ServerSocket( port, 1, InetAddress.getByName( host ) ).close();
      return true;
    } catch( IOException ioe ) {
      return false;
    }
  }

}

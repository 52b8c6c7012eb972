package nan.ssh;

import com.mindbright.ssh2.SSH2Connection;

import java.io.IOException;

import nan.tools.EventLogger;

/**
 * Object that represents an open SSH tunnel.
 */
class SSHTunnel {

  private SSH2Connection ssh;
  private String localHostname;
  private int localPort;
  private String remoteHostname;
  private int remotePort;
  /**
   * Becomes true only when newLocalForward returns without an IOException.
   */
  private boolean open;


  /**
   * Constructor which accepts an outbound SSH connection,
   * a local hostname and port, and a remote hostname and port.
   *
   * @param ssh the outbound SSH2 connection to route through
   * @param localHostname the local hostname to forward from
   * @param localPort the local port to forward from
   * @param remoteHostname the remote hostname to forward to
   * @param remotePort the remote port to forward to
   */
  public SSHTunnel( SSH2Connection ssh, String localHostname, int localPort,
                    String remoteHostname, int remotePort ) {
    // Only stores the endpoints; nothing is forwarded until open() is called.
    this.ssh = ssh;
    this.localHostname = localHostname;
    this.localPort = localPort;
    this.remoteHostname = remoteHostname;
    this.remotePort = remotePort;
  }


  /**
   * Checks wether the tunnel is open or not.
   *
   * @return true is the tunnel is open, otherwise false.
   */
  public boolean isOpen() {
    return open;
  }


  /**
   * Opens an SSH tunnel to the specified local and remote
   * hostnames using the saved outbound connection SSH.
   */
  public void open() {
    // A failure is logged and leaves open false; no exception reaches the caller, so check
    // isOpen() afterwards.
    try {
      ssh.newLocalForward( localHostname, localPort, remoteHostname, remotePort );
      open = true;
    } catch( IOException ioe ) {
      EventLogger.getInstance().logError( "IOException opening tunnel from " + localHostname + ":" + localPort +
                                          " to " + remoteHostname + ":" + remotePort + " in SSHTunnel.open()..." );
    }
  }


  /**
   * Closes the SSH tunnel.
   */
  public void close() {
    // Removes the forward only if it was opened. The forward is identified by local hostname and
    // port alone.
    if( isOpen() ) {
      ssh.deleteLocalForward( localHostname, localPort );
      open = false;
    }
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "SSHTunnel[ssh=" );
    buffer.append( ssh );
    buffer.append( ", local hostname=" );
    buffer.append( localHostname );
    buffer.append( ", local port=" );
    buffer.append( localPort );
    buffer.append( ", remote hostname=" );
    buffer.append( remoteHostname );
    buffer.append( ", remote port=" );
    buffer.append( remotePort );
    buffer.append( ", open=" );
    buffer.append( isOpen() );
    buffer.append( "]" );
    return buffer.toString();
  }

}

package nan.ssh;

import com.mindbright.jca.security.SecureRandom;
import com.mindbright.ssh2.SSH2Exception;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2SFTPTransfer;
import com.mindbright.ssh2.SSH2SimpleClient;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.util.RandomSeed;
import com.mindbright.util.SecureRandomAndPad;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

import nan.NaN;
import nan.exception.ssh.SSHConnectException;
import nan.model.ServerSettings;
import nan.tools.EventLogger;

/**
 * Main class for creating the singleton outbound SSH2
 * connection which NaN uses to tunnel NNTP through.
 */
public class SSHConnection {

  private RandomSeed seed;
  private Properties properties;
  private SSH2Preferences preferences;
  private SecureRandomAndPad random;
  private SSH2Transport transport;
  private SSH2SimpleClient client;
  private String hostname;
  private int port;
  private boolean connected;
  private SSHTunnel tunnel;

  /**
   * Created eagerly at class load, so every caller shares one transport, client, tunnel and random
   * source.
   */
  private static final SSHConnection SINGLETON = new SSHConnection();


  private SSHConnection() {
    seed = new RandomSeed();
    properties = new Properties();
    properties.setProperty( "auth-method", "password" );
    preferences = new SSH2Preferences( properties );
    // The SecureRandom is seeded from 20 bytes of the RandomSeed; this runs during class loading,
    // so any wait here delays the first getInstance().
    random = new SecureRandomAndPad( new SecureRandom( seed.getBytesBlocking( 20, false ) ) );
  }


  /**
   * Retrieves the singleton instance of this class.
   * Use this method instead of calling the constructor directly.
   *
   * @return the singleton SSHConnection instance.
   */
  public static SSHConnection getInstance() {
    return SINGLETON;
  }


  /**
   * Check to see wether we are connected to the local or remote server or not.
   *
   * @return true if we are connected to the remote server, false if not.
   */
  public boolean isConnected() {
    // All three must hold: the flag set after authentication, a transport, and a live transport. A
    // dropped transport therefore reads as disconnected even while connected stays true.
    return connected && transport != null && transport.isConnected(); 
  }

  
  /**
   * Check to see if we are connected to the specified server or not.
   *
   * @param host the name or IP address of the host to check for a connection.
   * @param portNumber the port number of the machine to check for an SSH connection on.
   * @return true if a connection exists, false if not.
   */
  public boolean isConnectedTo( String host, int portNumber ) {
    // host must not be null; hostname and port are those given to the last connect().
    return isConnected() && host.equals( hostname ) && portNumber == port;  
  }


  /**
   * Connect to the specified SSH2 server.
   *
   * @param settings a ServerSettings instance required to initialize the SSH connection.
   */
  public void connect( ServerSettings settings ) throws SSHConnectException {
    // An existing session is closed first, so only one transport is used at a time.
    if( isConnected() ) {
      close();
    }
    hostname = settings.getSSHServer();
    port = settings.getSSHPort();
    String username = settings.getUsername();
    String password = settings.getPassword();
    properties.setProperty( "server", hostname );
    // The port is stored as text, e.g. 22 becomes "22".
    properties.setProperty( "port", "" + port );
    properties.setProperty( "username", username );
    properties.setProperty( "password", password );
    try {
      // Unknown-host and other socket failures both surface as SSHConnectException; the cause is
      // only logged by type.
      transport = new SSH2Transport( new Socket( hostname, port ), preferences, random );
    } catch( UnknownHostException uhe ) {
      EventLogger.getInstance().logError( "UnknownHostException during SSHConnection.connect()..." );
      throw new SSHConnectException();
    } catch( IOException ioe ) {
      EventLogger.getInstance().logError( "IOException during SSHConnection.connect()..." );
      throw new SSHConnectException();
    }
    // connected is set only after authentication succeeds. On failure the transport is
    // disconnected before throwing.
    try {
      client = new SSH2SimpleClient( transport, username, password );
      connected = true;
    } catch( SSH2Exception se ) {
      transport.normalDisconnect("Goodbye");
      EventLogger.getInstance().logError( "SSH2Exception during SSHConnection.connect()..." );
      throw new SSHConnectException();
    }
  }


  /**
   * Closes the SSH connection and disconnects from the server.
   */
  public void close() {
    // The tunnel is closed before the transport because its forward runs over this connection.
    if( isConnected() ) {
      if( tunnel != null ) {
        tunnel.close();
      }
      transport.normalDisconnect( "Goodbye" );
    }
  }


  /**
   * Open an SSH tunnel.
   *
   * @param settings the ServerSettings instance required to open the SSH tunnel.
   * @return true if a tunnel was successfully opened, otherwise false.
   */
  public boolean openTunnel( ServerSettings settings ) {
    // Requires a prior successful connect(), since client is only set there and is used below.
    if( tunnel != null ) {
      tunnel.close();
    }
    // The forward listens on localhost at the configured local port and leads to the news server,
    // so NNTP then connects to localhost:localPort.
    String localHostname = "localhost";
    int localPort = settings.getLocalPort();
    String newsServer = settings.getNewsServer();
    int newsPort = settings.getNewsPort();
    tunnel = new SSHTunnel( client.getConnection(), localHostname, localPort, newsServer, newsPort );
    tunnel.open();
    // Failures are logged inside SSHTunnel rather than thrown, so the result is read back from
    // isOpen().
    return tunnel.isOpen();
  }


  /**
   * Uploads a local file to the server via SFTP.
   *
   * @param remoteDirectory the remote directory to upload the file to.
   * @param localFile the name of local file (without a path) which sits in the base NaN directory.
   */
  public void upload( String remoteDirectory, String localFile ) {
    // Does nothing when not connected. Errors are only logged, so callers cannot tell whether the
    // copy happened.
    if( isConnected() ) {
      try {
        String[] files = new String[] { localFile };
        // localFile is resolved against NaN.BASE_DIRECTORY.
        new SSH2SFTPTransfer( new File( NaN.BASE_DIRECTORY ), client.getConnection() ).copyToRemote( files, remoteDirectory, false );
      } catch( SSH2Exception se ) {
        EventLogger.getInstance().logError( "SSH2Exception in SSHConnection.upload()..." );
      } catch( IOException ioe ) {
        EventLogger.getInstance().logError( "IOException in SSHConnection.upload()..." );
      }
    }
  }


  /**
   * Downloads a remote file from the server via SFTP.
   *
   * @param remoteDirectory the remote directory to download from.
   * @param fileName the name of remote file (without a path) to download.
   */
  public void download( String remoteDirectory, String fileName ) {
    if( isConnected() ) {
      try {
        // Joins with exactly one slash: "news" or "news/" with "a.xml" both give "news/a.xml".
        String[] files = new String[] { remoteDirectory + ( remoteDirectory.endsWith( "/" ) ? "" : "/" ) + fileName };
        // The downloaded file is placed in NaN.BASE_DIRECTORY.
        new SSH2SFTPTransfer( new File( NaN.BASE_DIRECTORY ), client.getConnection() ).copyToLocal( NaN.BASE_DIRECTORY, files, false );
      } catch( SSH2Exception se ) {
        EventLogger.getInstance().logError( "SSH2Exception in SSHConnection.download()..." );
      } catch( IOException ioe ) {
        EventLogger.getInstance().logError( "IOException in SSHConnection.download()..." );
        ioe.printStackTrace();
      }
    }
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "SSHConnection[seed=" );
    buffer.append( seed );
    buffer.append( ", properties=" );
    // The password is masked, so the string can be logged.
    Properties shown = ( Properties ) properties.clone();
    if( shown.containsKey( "password" ) ) {
      shown.setProperty( "password", "********" );
    }
    buffer.append( shown );
    buffer.append( ", preferences=" );
    buffer.append( preferences );
    buffer.append( ", random=" );
    buffer.append( random );
    buffer.append( ", transport=" );
    buffer.append( transport );
    buffer.append( ", client=" );
    buffer.append( client );
    buffer.append( ", connected=" );
    buffer.append( isConnected() );
    buffer.append( "]" );
    return buffer.toString();
  }

}

package nan.ssh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nan.NaN;
import nan.TestSupport;
import nan.exception.ssh.SSHConnectException;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;
import nan.model.ServerSettings;
import nan.model.Settings;
import nan.model.UserSettings;
import nan.nntp.NNTPClientImpl;
import nan.tools.BackgroundConnectThread;
import nan.tools.SettingsArchiver;
import nan.tools.XMLSerializer;
import nan.view.SettingsDialogTest;
import nan.view.View;
import nan.view.WaitDialog;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SSH connection and its tunnel carry NNTP, a wrong password is refused, and
 * the settings archive travels by SFTP to the remote directory and back at the next start.
 */
public class SSHConnectionTest {

  private static SshServer sshd;
  private static Path sftpRoot;
  private static List targets = new CopyOnWriteArrayList();


  /**
   * Starts an SSH server on a loopback port for user "nan", password "secret", with TCP
   * forwarding (each target, "host:port", is added to targets) and SFTP rooted in root.
   */
  public static SshServer startServer( Path root, List targets ) throws IOException {
    SshServer server = SshServer.setUpDefaultServer();
    server.setHost( "127.0.0.1" );
    server.setPort( 0 );
    server.setKeyPairProvider( new SimpleGeneratorHostKeyProvider( Files.createTempDirectory( "sshd-key" ).resolve( "hostkey.ser" ) ) );
    server.setPasswordAuthenticator( ( user, password, session ) -> "nan".equals( user ) && "secret".equals( password ) );
    server.setForwardingFilter( new AcceptAllForwardingFilter() {
      public boolean canConnect( Type type, SshdSocketAddress address, Session session ) {
        targets.add( address.getHostName() + ":" + address.getPort() );
        return true;
      }
    } );
    server.setSubsystemFactories( List.of( new SftpSubsystemFactory() ) );
    server.setFileSystemFactory( new VirtualFileSystemFactory( root ) );
    server.start();
    return server;
  }


  /** Settings for the SSH server on the given port, tunnelling NNTP from a free local port. */
  public static ServerSettings settings( int sshPort, String password ) throws IOException {
    ServerSettings settings = new ServerSettings();
    settings.setUseSSH( true );
    settings.setSSHServer( "127.0.0.1" );
    settings.setSSHPort( sshPort );
    settings.setUsername( "nan" );
    settings.setPassword( password );
    ServerSocket socket = new ServerSocket( 0 );
    settings.setLocalPort( socket.getLocalPort() );
    socket.close();
    return settings;
  }


  @BeforeClass
  public static void startServer() throws IOException {
    sftpRoot = Files.createTempDirectory( "sftp-root" );
    sshd = startServer( sftpRoot, targets );
  }


  @AfterClass
  public static void stopServer() throws IOException {
    sshd.stop( true );
  }


  /** Closes the shared connection and leaves no remote-save settings for the next test. */
  @After
  public void closeConnection() {
    SSHConnection.getInstance().close();
    TestSupport.clean( "settings" );
  }


  /** Connects as View.reconnect does: the task runs while the wait dialog loops on the event thread. */
  private static NNTPClientImpl connectInBackground( ServerSettings settings ) throws Exception {
    NNTPClientImpl nntp = new NNTPClientImpl();
    WaitDialog dialog = new WaitDialog( null );
    BackgroundConnectThread task = new BackgroundConnectThread( settings, nntp, dialog );
    task.start();
    TestSupport.display( task, dialog );
    return nntp;
  }


  /** Waits for the password dialog and answers it; returns the dialog. */
  public static Window answerPassword( String password ) throws Exception {
    Window dialog = TestSupport.window( "Enter SSH Password" );
    JPasswordField field = ( JPasswordField ) TestSupport.components( dialog, JPasswordField.class ).get( 0 );
    TestSupport.now( () -> field.setText( password ) );
    TestSupport.click( TestSupport.button( dialog, "Okay" ) );
    return dialog;
  }


  /** Answers the password dialog from another thread, while the caller starts the program. */
  public static void answerPasswordLater( String password ) {
    new Thread( () -> {
      try {
        answerPassword( password );
      } catch( Throwable t ) {
        t.printStackTrace();
      }
    } ).start();
  }


  /** Creates Settings as View does, answering its password dialog. */
  private static Settings startWithPassword( String password ) throws Exception {
    FutureTask<Settings> start = new FutureTask<Settings>( Settings::new );
    new Thread( start ).start();
    Window dialog = answerPassword( password );
    Settings settings = start.get( 20, TimeUnit.SECONDS );
    TestSupport.now( dialog::dispose );
    return settings;
  }


  @Test
  public void tunnelCarriesNntp() throws Exception {
    targets.clear();
    NNTPClientImpl nntp = connectInBackground( settings( sshd.getPort(), "secret" ) );
    try {
      assertTrue( SSHConnection.getInstance().isConnectedTo( "127.0.0.1", sshd.getPort() ) );
      assertTrue( nntp.isConnected() );
      assertTrue( targets.toString(), targets.contains( "localhost:119" ) );
      NewsgroupList groups = nntp.getNewsgroupList();
      Newsgroup group = new Newsgroup( TestSupport.GROUP, true, Newsgroup.DEFAULT_MESSAGES );
      assertTrue( groups.contains( group ) );
      assertTrue( nntp.selectNewsgroup( group ) );
      nntp.getHeader( TestSupport.post( nntp, TestSupport.GROUP, "through the tunnel", null ) );
    } finally {
      nntp.disconnect();
    }
  }


  @Test
  public void wrongPasswordIsRefused() throws Exception {
    SSHConnection ssh = SSHConnection.getInstance();
    ssh.connect( settings( sshd.getPort(), "secret" ) );
    assertTrue( ssh.isConnected() );
    assertFalse( ssh.toString(), ssh.toString().contains( "secret" ) );
    ServerSettings wrong = settings( sshd.getPort(), "wrong" );
    try {
      ssh.connect( wrong );
      fail( "wrong password accepted" );
    } catch( SSHConnectException expected ) {
    }
    assertFalse( ssh.isConnected() );
    assertFalse( connectInBackground( wrong ).isConnected() );
  }


  @Test
  public void settingsTravelToTheRemoteDirectoryAndBack() throws Exception {
    File userFile = XMLSerializer.getFilePath( "settings", "user.xml" );
    File serverFile = XMLSerializer.getFilePath( "settings", "server.xml" );
    File subscribedFile = XMLSerializer.getFilePath( "settings", "subscribed.xml" );
    Path remote = Files.createDirectories( sftpRoot.resolve( "store" ) );
    ServerSettings server = settings( sshd.getPort(), "secret" );
    server.setDirectory( "store" );

    // Exit with remote save on (View.exit): archive settings/ and upload it.
    TestSupport.clean( "settings" );
    XMLSerializer.write( server.toXML(), serverFile );
    NewsgroupList subscribed = new NewsgroupList();
    subscribed.add( new Newsgroup( TestSupport.GROUP, true, Newsgroup.DEFAULT_MESSAGES ) );
    subscribed.add( new Newsgroup( "local.test2", true, Newsgroup.DEFAULT_MESSAGES ) );
    XMLSerializer.write( subscribed.toXML(), subscribedFile );
    XMLSerializer.write( new UserSettings( "Ruth Remote", "ruth@nan.example", "-- \nRuth" ).toXML(), userFile );
    byte[] user = Files.readAllBytes( userFile.toPath() );
    SSHConnection.getInstance().connect( server );
    SettingsArchiver.archive();
    SSHConnection.getInstance().upload( server.getDirectory(), NaN.ARCHIVE_FILE.getName() );
    assertArrayEquals( Files.readAllBytes( NaN.ARCHIVE_FILE.toPath() ), Files.readAllBytes( remote.resolve( NaN.ARCHIVE_FILE.getName() ) ) );
    NaN.ARCHIVE_FILE.delete();
    SSHConnection.getInstance().close();

    // Start elsewhere with only server.xml and a local subscribed list: the archive comes back.
    TestSupport.clean( "settings" );
    XMLSerializer.write( server.toXML(), serverFile );
    subscribed.remove( 1 );
    XMLSerializer.write( subscribed.toXML(), subscribedFile );
    Settings settings = startWithPassword( "secret" );
    assertTrue( settings.loadedUserSettings() );
    assertEquals( "Ruth Remote", settings.getUserSettings().getName() );
    assertArrayEquals( user, Files.readAllBytes( userFile.toPath() ) );
    assertEquals( TestSupport.GROUP, settings.getSubscribedNewsgroups().get( 0 ).getName() );
    assertTrue( settings.getServerSettings().useRemoteSave() );
    assertEquals( "store", settings.getServerSettings().getDirectory() );
    assertFalse( NaN.ARCHIVE_FILE.exists() );
    SSHConnection.getInstance().close();

    // A wrong password: the start goes on with the local settings, remote save off for this run.
    settings = startWithPassword( "wrong" );
    assertFalse( settings.getServerSettings().useRemoteSave() );
    assertEquals( "Ruth Remote", settings.getUserSettings().getName() );

    // Remote save turned on in the main window, "Yes": its newsgroup list shows the archive's at once.
    // SSH is closed first, as at a first setup: "Yes" opens it for the download.
    answerPasswordLater( "secret" );
    ServerSettings local = settings( sshd.getPort(), "" );
    View view = TestSupport.start( local );
    try {
      TestSupport.awaitConnected( view );
      SSHConnection.getInstance().close();
      TestSupport.click( TestSupport.menuItem( view, "Preferences", "Server Settings" ) );
      Window dialog = TestSupport.window( "Server Settings" );
      TestSupport.now( () -> {
        TestSupport.button( dialog, "Remote Save" ).doClick();
        List fields = TestSupport.components( dialog, JTextField.class );
        ( ( JTextField ) fields.get( fields.size() - 1 ) ).setText( "store" ); // Directory
      } );
      TestSupport.click( TestSupport.button( dialog, "OK" ) );
      TestSupport.click( TestSupport.button( TestSupport.window( "Remote Load?" ), "Yes" ) );
      JList list = ( JList ) TestSupport.components( view, JList.class ).get( 0 );
      TestSupport.waitUntil( () -> list.getModel().getSize() == 2 );
      assertEquals( "local.test2", list.getModel().getElementAt( 1 ).toString() );
      TestSupport.awaitConnected( view );
      // server.xml, written after the reconnection, is the view's before the next start reads it.
      SettingsDialogTest.server( s -> s.getLocalPort() == local.getLocalPort() );
    } finally {
      view.getNNTPClient().disconnect();
      view.dispose();
    }

    // No archive in the remote directory: remote save is off for this run.
    Files.delete( remote.resolve( NaN.ARCHIVE_FILE.getName() ) );
    assertFalse( startWithPassword( "secret" ).getServerSettings().useRemoteSave() );
  }

}

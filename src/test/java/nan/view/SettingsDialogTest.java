/*
 * Drives the Preferences dialogs of a running main window through TestSupport helpers, which find
 * windows by title and fields by their label text. Each test gets a fresh view with default server
 * settings, and that view is disconnected and disposed afterwards. Saved results are read back
 * from user.xml and server.xml by polling until a parse succeeds and the predicate holds, since
 * the files are written in the background. When a file must stay unchanged, its raw text is
 * compared after a short sleep. Error dialogs are looked up among the main window's owned windows,
 * and their label text is collected before OK is pressed.
 */
package nan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import nan.TestSupport;
import nan.model.ServerSettings;
import nan.model.UserSettings;
import nan.model.XMLFactory;
import nan.tools.XMLSerializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Preferences > User Settings saves name, e-mail and signature on OK and nothing on
 * Cancel; Preferences > Server Settings refuses bad ports with a message and stays open, saves a
 * change and reconnects, and reports a server it cannot reach.
 */
public class SettingsDialogTest {

  private View view;


  @Before
  public void startProgram() throws Exception {
    // Default ServerSettings; badPortsAreRefusedAndCancelKeepsTheSettings expects this start to
    // leave the client connected.
    view = TestSupport.start( new ServerSettings() );
  }


  @After
  public void stopProgram() {
    // The client is disconnected before the window is disposed, as each test starts a new view
    // with its own connection.
    view.getNNTPClient().disconnect();
    view.dispose();
  }


  /** Opens a dialog through the Preferences menu. */
  private Window open( String item ) throws InterruptedException {
    // The dialog's title is the menu item's text, which is how TestSupport.window finds it below.
    TestSupport.click( TestSupport.menuItem( view, "Preferences", item ) );
    return TestSupport.window( item );
  }


  private static void type( Window dialog, String label, int index, String text ) throws Exception {
    // The index picks among fields that share a label; every call here uses 0.
    TestSupport.now( () -> ( ( JTextComponent ) TestSupport.field( dialog, label, index ) ).setText( text ) );
  }


  /** Presses a button that hides the window and waits until it is gone. */
  private static void close( Window window, String button ) throws InterruptedException {
    TestSupport.click( TestSupport.button( window, button ) );
    // Waiting for the window to hide keeps the next step from racing a dialog that is still
    // closing.
    TestSupport.waitUntil( () -> !window.isShowing() );
  }


  /**
   * Answers the message dialog of the given title over the main window and returns its text. It
   * is looked for among the main window's own dialogs, as another test may have left one of the
   * same title.
   */
  private String answer( String title ) throws InterruptedException {
    // A one-element array lets the lambda store the match; if several dialogs match, the last in
    // owned-window order is kept.
    Window[] message = new Window[ 1 ];
    TestSupport.waitUntil( () -> {
      Window[] owned = view.getOwnedWindows();
      for( int i = 0; i < owned.length; i++ ) {
        if( owned[ i ].isShowing() && owned[ i ] instanceof Dialog && title.equals( ( ( Dialog ) owned[ i ] ).getTitle() ) ) {
          message[ 0 ] = owned[ i ];
        }
      }
      return message[ 0 ] != null;
    } );
    // Labels with null text are skipped, and the texts are joined with nothing between them.
    StringBuffer text = new StringBuffer();
    List labels = TestSupport.components( message[ 0 ], JLabel.class );
    for( int i = 0; i < labels.size(); i++ ) {
      if( ( ( JLabel ) labels.get( i ) ).getText() != null ) {
        text.append( ( ( JLabel ) labels.get( i ) ).getText() );
      }
    }
    close( message[ 0 ], "OK" );
    return text.toString();
  }


  private void refused( Window dialog, String message ) throws InterruptedException {
    TestSupport.click( TestSupport.button( dialog, "OK" ) );
    // A refused OK must raise this dialog and leave the settings dialog showing.
    assertEquals( message, answer( "Invalid Server Settings" ) );
    assertTrue( dialog.isShowing() );
  }


  /** Waits until user.xml (written in the background) holds settings that pass the test. */
  private static UserSettings user( Predicate<UserSettings> test ) throws InterruptedException {
    // A RuntimeException while parsing counts as "not yet", so a half-written file is simply
    // retried.
    UserSettings[] saved = new UserSettings[ 1 ];
    TestSupport.waitUntil( () -> {
      try {
        saved[ 0 ] = XMLFactory.getUserSettings( XMLSerializer.readDocument( XMLSerializer.getFilePath( "settings", "user.xml" ) ) );
        return test.test( saved[ 0 ] );
      } catch( RuntimeException halfWritten ) {
        return false;
      }
    } );
    // This holds the last parse, which is the one that passed the test.
    return saved[ 0 ];
  }


  /** Waits until server.xml (written once the reconnection has ended) passes the test. */
  public static void server( Predicate<ServerSettings> test ) throws InterruptedException {
    TestSupport.waitUntil( () -> {
      try {
        return test.test( XMLFactory.getServerSettings( XMLSerializer.readDocument( XMLSerializer.getFilePath( "settings", "server.xml" ) ) ) );
      } catch( RuntimeException halfWritten ) {
        return false;
      }
    } );
  }


  @Test
  public void userSettingsAreSavedOnOkOnly() throws Exception {
    Window dialog = open( "User Settings" );
    type( dialog, "Name: ", 0, "Grace Hopper" );
    type( dialog, "Email: ", 0, "grace@nan.example" );
    type( dialog, "Signature: ", 0, "-- \nGrace" );
    close( dialog, "OK" );
    UserSettings saved = user( u -> "Grace Hopper".equals( u.getName() ) );
    assertEquals( "grace@nan.example", saved.getEmail() );
    assertEquals( "-- \nGrace", saved.getSignature() );

    // The file text is captured after the first save, so the Cancel steps can be checked against
    // it byte for byte.
    File file = XMLSerializer.getFilePath( "settings", "user.xml" );
    String text = XMLSerializer.readFile( file );
    dialog = open( "User Settings" );
    type( dialog, "Name: ", 0, "Nobody" );
    close( dialog, "CANCEL" );
    dialog = open( "User Settings" );
    // Reopening after Cancel shows the saved name, not the discarded "Nobody".
    assertEquals( "Grace Hopper", ( ( JTextComponent ) TestSupport.field( dialog, "Name: ", 0 ) ).getText() );
    close( dialog, "CANCEL" );
    // The pause gives any background write time to land, so that a save wrongly made on Cancel
    // would show in the comparison.
    Thread.sleep( 300 );
    assertEquals( text, XMLSerializer.readFile( file ) );
  }


  @Test
  public void badPortsAreRefusedAndCancelKeepsTheSettings() throws Exception {
    File file = XMLSerializer.getFilePath( "settings", "server.xml" );
    String saved = XMLSerializer.readFile( file );
    Window dialog = open( "Server Settings" );
    // One message covers port 0, port 70000 and tunnel port 1000, whose lower bound is 1024.
    String range = "Ports must be in the range 1-65535, or 1024-65535 for the Tunnel Port.";
    type( dialog, "Port: ", 0, "nntp" );
    // A non-numeric port gets the integer message rather than the range message.
    refused( dialog, "Ports must be integers." );
    type( dialog, "Port: ", 0, "0" );
    refused( dialog, range );
    type( dialog, "Port: ", 0, "70000" );
    refused( dialog, range );

    // The port is set back to 119 and both boxes are ticked, so the only bad value left is the
    // tunnel port 1000.
    type( dialog, "Port: ", 0, "119" );
    TestSupport.now( () -> {
      TestSupport.button( dialog, "Use SSH" ).doClick();
      TestSupport.button( dialog, "Use SSH Tunnel" ).doClick();
    } );
    type( dialog, "Tunnel Port: ", 0, "1000" );
    refused( dialog, range );
    close( dialog, "CANCEL" );

    // Cancel drops every edit, the ticked boxes too.
    Window again = open( "Server Settings" );
    assertFalse( ( ( JCheckBox ) TestSupport.button( again, "Use SSH" ) ).isSelected() );
    close( again, "CANCEL" );
    Thread.sleep( 300 );
    assertEquals( saved, XMLSerializer.readFile( file ) );
    // Cancel leaves the existing connection up.
    assertTrue( view.getNNTPClient().isConnected() );
  }


  @Test
  public void changedServerIsSavedAndReconnected() throws Exception {
    // Binding port 0 gets a free port from the system; closing the socket leaves a port where
    // nothing listens.
    ServerSocket socket = new ServerSocket( 0 );
    int closed = socket.getLocalPort();
    socket.close();
    Window dialog = open( "Server Settings" );
    type( dialog, "News Server: ", 0, "127.0.0.1" );
    type( dialog, "Port: ", 0, "" + closed );
    close( dialog, "OK" );
    // The connection fails, yet the wait below still expects the new host and port to be saved.
    assertTrue( answer( "NNTP Connection Error" ).startsWith( "Unable to connect to NNTP server." ) );
    assertFalse( view.getNNTPClient().isConnected() );
    server( s -> "127.0.0.1".equals( s.getNewsServer() ) && s.getNewsPort() == closed );

    dialog = open( "Server Settings" );
    type( dialog, "Port: ", 0, "119" );
    close( dialog, "OK" );
    // server.xml is waited for first because it is written once reconnecting has ended, and only
    // then is the connection state checked.
    server( s -> "127.0.0.1".equals( s.getNewsServer() ) && s.getNewsPort() == 119 );
    assertTrue( view.getNNTPClient().isConnected() );
  }

}

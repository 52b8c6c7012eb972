/*
 * Runs a first start from empty license and settings directories, then a second start that uses
 * the files the first one left. TestSupport.start accepts the licence prompts and counts them in
 * licencesAccepted. The test fills in the User Settings dialog, accepts the Server Settings
 * defaults and waits for the connection before reading the saved XML. The second start must accept
 * no licences and connect by itself.
 */
package nan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JTextField;

import nan.TestSupport;
import nan.model.UserSettings;
import nan.model.XMLFactory;
import nan.tools.EventLogger;
import nan.tools.XMLSerializer;

import org.junit.Test;

/**
 * The log opens, the three licences are asked until accepted, the first run asks
 * for the user and server settings, saves them and connects; the next start asks nothing.
 */
public class StartTest {

  private static File waitFor( String directory, String name ) throws InterruptedException {
    File file = XMLSerializer.getFilePath( directory, name );
    // The check runs every 50 ms, at most 200 times (about 10 s); the file is returned even if it
    // never appeared, so a missing file fails when read.
    for( int wait = 0; !file.exists() && wait < 200; wait++ ) {
      Thread.sleep( 50 );
    }
    // This extra pause runs even when the file already exists, so that a write still in progress
    // can finish.
    Thread.sleep( 200 );
    return file;
  }


  @Test
  public void firstStartAsksLicencesAndSettingsThenConnects() throws Exception {
    TestSupport.clean( "license" );
    TestSupport.clean( "settings" );
    View first = TestSupport.start();
    // Three licences, one for each file checked below.
    assertEquals( 3, TestSupport.licencesAccepted );
    String[] files = { "free.xml", "mindterm-end-user.xml", "mindterm-source.xml" };
    for( int i = 0; i < files.length; i++ ) {
      assertTrue( XMLFactory.getLicense( XMLSerializer.readDocument( waitFor( "license", files[ i ] ) ) ).wasAccepted() );
    }
    assertTrue( XMLSerializer.getFilePath( "logs", EventLogger.getLogFileName() ).exists() );

    Window user = TestSupport.window( "User Settings" );
    ( ( JTextField ) TestSupport.field( user, "Name: ", 0 ) ).setText( "Ada Lovelace" );
    ( ( JTextField ) TestSupport.field( user, "Email: ", 0 ) ).setText( "ada@nan.example" );
    TestSupport.click( TestSupport.button( user, "OK" ) );
    Window server = TestSupport.window( "Server Settings" );
    // The Server Settings defaults are kept, and the saved port is expected to be 119.
    assertEquals( "localhost", ( ( JTextField ) TestSupport.field( server, "News Server: ", 0 ) ).getText() );
    TestSupport.click( TestSupport.button( server, "OK" ) );
    TestSupport.awaitConnected( first );
    UserSettings saved = XMLFactory.getUserSettings( XMLSerializer.readDocument( waitFor( "settings", "user.xml" ) ) );
    assertEquals( "Ada Lovelace", saved.getName() );
    assertEquals( "ada@nan.example", saved.getEmail() );
    assertEquals( 119, XMLFactory.getServerSettings( XMLSerializer.readDocument( waitFor( "settings", "server.xml" ) ) ).getNewsPort() );
    first.dispose();

    View second = TestSupport.start();
    // No prompts this time, because the license files from the first start record acceptance.
    assertEquals( 0, TestSupport.licencesAccepted );
    TestSupport.awaitConnected( second );
    second.getNNTPClient().disconnect();
    second.dispose();
  }

}

/*
 * Checks that a fresh Settings reads back what was written to the settings folder, that
 * ServerSettings refuses out-of-range ports, and that unreadable or wrong-kind XML raises
 * XMLParseException. Each test writes with the write helper, which waits for its writer thread,
 * and then constructs Settings, which does the loading itself. cleanSettings runs before and after
 * every test, so files from one test never reach the next. Subscribed groups are checked at once,
 * but available groups are only read after polling isAvailableNewsgroupsReady, since they are not
 * ready when the constructor returns.
 */
package nan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import nan.TestSupport;
import nan.exception.InvalidPortException;
import nan.exception.XMLParseException;
import nan.tools.BackgroundWriter;
import nan.tools.XMLSerializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The data path: the user and server settings and both newsgroup lists, as
 * View writes them, are what the next start's Settings loads; bad ports are refused; unreadable
 * or foreign XML is reported. (A remote-save directory is covered by SSHConnectionTest, since
 * loading one connects.)
 */
public class SettingsTest {

  /** Starts from, and leaves, an empty settings folder. */
  @Before
  @After
  public void cleanSettings() {
    TestSupport.clean( "settings" );
  }


  /** Writes as View does: a BackgroundWriter to ~/.nan/settings/name, awaited. */
  private static void write( XMLSerializable object, String name ) throws InterruptedException {
    BackgroundWriter writer = new BackgroundWriter( object, XMLSerializer.getFilePath( "settings", name ) );
    // Awaiting the writer makes sure the file is complete before the test goes on to construct
    // Settings.
    writer.start();
    TestSupport.await( writer );
  }


  /**
   * Group i gets i * 10 messages (0, 10, 20), so a mix-up of groups shows in the counts as well as
   * the names.
   */
  private static NewsgroupList list( String[] names, Date updated ) {
    NewsgroupList list = new NewsgroupList();
    for( int i = 0; i < names.length; i++ ) {
      list.add( new Newsgroup( names[ i ], true, i * 10 ) );
    }
    list.setUpdated( updated );
    return list;
  }


  /**
   * Compares by position, so the loaded order must match the written one, and only name, message
   * count and the updated date are checked.
   */
  private static void assertSameGroups( NewsgroupList expected, NewsgroupList actual ) {
    assertEquals( expected.getSize(), actual.getSize() );
    for( int i = 0; i < expected.getSize(); i++ ) {
      assertEquals( expected.get( i ).getName(), actual.get( i ).getName() );
      assertEquals( expected.get( i ).getMessages(), actual.get( i ).getMessages() );
    }
    assertEquals( expected.getUpdated(), actual.getUpdated() );
  }


  @Test
  public void savedSettingsAreLoaded() throws Exception {
    // The signature has a newline and leading spaces, so equality checks that whitespace survives
    // the XML round trip.
    UserSettings user = new UserSettings( "Ada Lovelace", "ada@nan.example", "-- \n  Ada\n" );
    ServerSettings server = new ServerSettings();
    server.setNewsServer( "news.nan.example" );
    server.setNewsPort( 1190 );
    server.setUseSSH( true );
    server.setSSHServer( "ssh.nan.example" );
    server.setSSHPort( 2222 );
    server.setUsername( "ada" );
    server.setLocalPort( 2119 );
    write( user, "user.xml" );
    write( server, "server.xml" );

    Settings settings = new Settings();
    assertTrue( settings.loadedUserSettings() );
    assertTrue( settings.loadedServerSettings() );
    assertEquals( user, settings.getUserSettings() );
    assertEquals( server, settings.getServerSettings() );
    // useTunnel reports true here only because useSSH was saved and loaded as true.
    assertTrue( settings.getServerSettings().useTunnel() );
  }


  @Test
  public void savedNewsgroupListsAreLoaded() throws Exception {
    NewsgroupList subscribed = list( new String[] { "local.empty", "local.test" }, new Date( 1000000000000L ) );
    NewsgroupList available = list( new String[] { "local.empty", "local.test", "local.test2" }, new Date( 1100000000000L ) );
    write( subscribed, "subscribed.xml" );
    write( available, "available.xml" );

    Settings settings = new Settings();
    assertSameGroups( subscribed, settings.getSubscribedNewsgroups() );
    // Available groups finish loading after the constructor returns, so reading them before this
    // wait could see an incomplete list.
    TestSupport.waitUntil( settings::isAvailableNewsgroupsReady );
    assertSameGroups( available, settings.getAvailableNewsgroups() );
  }


  @Test
  public void withoutFilesNothingIsLoaded() throws Exception {
    Settings settings = new Settings();
    assertFalse( settings.loadedUserSettings() );
    assertFalse( settings.loadedServerSettings() );
    // With no files, both lists are empty rather than absent.
    assertEquals( 0, settings.getSubscribedNewsgroups().getSize() );
    TestSupport.waitUntil( settings::isAvailableNewsgroupsReady );
    assertEquals( 0, settings.getAvailableNewsgroups().getSize() );
  }


  @Test
  public void portsOutOfRangeAreRefused() {
    ServerSettings server = new ServerSettings();
    // These sit just outside the accepted range 1 to 65535.
    int[] bad = { 0, 65536 };
    for( int i = 0; i < bad.length; i++ ) {
      try {
        server.setNewsPort( bad[ i ] );
        fail( "news port " + bad[ i ] );
      } catch( InvalidPortException expected ) {
      }
      try {
        server.setSSHPort( bad[ i ] );
        fail( "SSH port " + bad[ i ] );
      } catch( InvalidPortException expected ) {
      }
    }
    // The refused calls left the defaults in place: 119 for news and 22 for SSH.
    assertEquals( 119, server.getNewsPort() );
    assertEquals( 22, server.getSSHPort() );
    server.setNewsPort( 65535 );
    assertEquals( 65535, server.getNewsPort() );

    try {
      // The local port has a lower limit of 1024, so 1023 is refused.
      server.setLocalPort( 1023 );
      fail( "local port 1023" );
    } catch( InvalidPortException expected ) {
    }
    server.setLocalPort( 1024 );
    // With SSH off, the local port still reads 1119 after the call. The call is repeated at 188
    // once SSH is on, and only then does 1024 read back and useTunnel turn true.
    assertEquals( 1119, server.getLocalPort() );
    assertFalse( server.useTunnel() );
    server.setUseSSH( true );
    server.setLocalPort( 1024 );
    assertEquals( 1024, server.getLocalPort() );
    assertTrue( server.useTunnel() );
  }


  @Test
  public void unreadableOrForeignXmlIsReported() throws Exception {
    File missing = XMLSerializer.getFilePath( "settings", "missing.xml" );
    File malformed = XMLSerializer.getFilePath( "settings", "malformed.xml" );
    // The name element is never closed, so the document is not well-formed.
    Files.write( malformed.toPath(), "<user-settings><name>Ada</user-settings>".getBytes( "UTF-8" ) );
    File[] bad = { missing, malformed };
    for( int i = 0; i < bad.length; i++ ) {
      try {
        XMLSerializer.readDocument( bad[ i ] );
        fail( bad[ i ].getName() );
      } catch( XMLParseException expected ) {
      }
    }
    write( new UserSettings( "Ada Lovelace", "ada@nan.example", "" ), "user.xml" );
    try {
      // The document is valid XML but of the wrong kind, so getLicense must refuse it.
      XMLFactory.getLicense( XMLSerializer.readDocument( XMLSerializer.getFilePath( "settings", "user.xml" ) ) );
      fail( "user settings read as a licence" );
    } catch( XMLParseException expected ) {
    }
  }

}

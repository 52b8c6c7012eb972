/*
 * Tests the newsgroup list features through the main window and its dialogs, against a live server
 * and the settings folder. The first test downloads the group list in the selection dialog,
 * filters it, subscribes by Add and by double-click, and removes a group along with its cache
 * folder. After the dialog closes, it waits for subscribed.xml and available.xml to hold the lists
 * and checks the main window. The second writes old settings that point at an unused port so
 * startup cannot connect, then connects by hand and runs Check for New Newsgroups.
 */
package nan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import nan.TestSupport;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;
import nan.model.ServerSettings;
import nan.model.UserSettings;
import nan.model.XMLFactory;
import nan.tools.BackgroundCacheWriter;
import nan.tools.XMLSerializer;

import org.dom4j.Document;
import org.junit.Test;

/**
 * Preferences > Newsgroups downloads the server's groups, filters, adds and removes
 * them (Remove deletes the group's cache), saves both lists and the main window lists the
 * subscribed groups sorted; Newsgroup > Check for New Newsgroups adds the groups created since the
 * list was last updated, sorted, and saves them.
 */
public class NewsgroupDialogTest {

  /**
   * The three local groups the tests expect on the server, listed in name order.
   */
  private static final List ALL_LOCAL = Arrays.asList( "local.empty", "local.test", "local.test2" );


  /** The group names a list shows, read on the event thread. */
  private static List names( JList list ) throws Exception {
    List names = new ArrayList();
    // The model is read on the event thread, and the names are copied out into a plain list for
    // the caller.
    TestSupport.now( () -> names.addAll( names( list.getModel() ) ) );
    return names;
  }


  private static List names( ListModel model ) {
    List names = new ArrayList();
    for( int i = 0; i < model.getSize(); i++ ) {
      names.add( ( ( Newsgroup ) model.getElementAt( i ) ).getName() );
    }
    return names;
  }


  /** The group names a settings file holds, or null while it is missing or half written. */
  private static List saved( String file ) {
    try {
      // Any RuntimeException from reading or parsing becomes null, which the waitUntil callers
      // treat as not yet saved.
      return names( XMLFactory.getNewsgroupList( XMLSerializer.readDocument( XMLSerializer.getFilePath( "settings", file ) ) ).getListModel() );
    } catch( RuntimeException halfWritten ) {
      return null;
    }
  }


  private static void assertSorted( List names ) {
    List sorted = new ArrayList( names );
    // Compares against a sorted copy; for example, [local.test, local.empty] sorts to
    // [local.empty, local.test] and fails.
    Collections.sort( sorted );
    assertEquals( sorted, names );
  }


  private static void click( Window dialog, String button ) throws Exception {
    // doClick runs the button's listeners before returning, so the dialog's state can be checked
    // right after.
    TestSupport.now( () -> TestSupport.button( dialog, button ).doClick() );
  }


  private static void stop( View view ) {
    view.getNNTPClient().disconnect();
    view.dispose();
  }


  @Test
  public void groupsAreDownloadedFilteredSubscribedAndSaved() throws Exception {
    View view = TestSupport.start( new ServerSettings() );
    try {
      TestSupport.click( TestSupport.menuItem( view, "Preferences", "Newsgroups" ) );
      Window dialog = TestSupport.window( "Newsgroup Selection Dialog" );
      Window offer = TestSupport.window( "Download Newsgroup List?" );
      // Answering Yes starts the download of the server's group list.
      TestSupport.click( TestSupport.button( offer, "Yes" ) );
      JList available = ( JList ) TestSupport.components( dialog, JList.class ).get( 0 );
      JList subscribed = ( JList ) TestSupport.components( dialog, JList.class ).get( 1 );
      TestSupport.waitUntil( () -> available.getModel().getSize() > 0 );
      List all = names( available );
      assertTrue( all.containsAll( ALL_LOCAL ) );
      assertSorted( all );

      JTextField search = ( JTextField ) TestSupport.components( dialog, JTextField.class ).get( 0 );
      TestSupport.now( () -> search.setText( "local.t" ) );
      click( dialog, "Filter" );
      // The filter text local.t keeps exactly local.test and local.test2 out of all the server's
      // groups.
      assertEquals( Arrays.asList( "local.test", "local.test2" ), names( available ) );
      // Index 1 of the filtered list is local.test2, so it is subscribed first.
      TestSupport.now( () -> available.setSelectedIndex( 1 ) );
      click( dialog, "Add" );
      TestSupport.now( () -> {
        // A double-click on the first row, as the mouse sends it.
        int x = available.indexToLocation( 0 ).x + 2, y = available.indexToLocation( 0 ).y + 2;
        int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
        for( int i = 0; i < ids.length; i++ ) {
          // The press carries the button-down mask, and all three events carry a click count of 2,
          // which the list takes as a double-click on local.test.
          available.dispatchEvent( new MouseEvent( available, ids[ i ], System.currentTimeMillis(), i == 0 ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 2, false, MouseEvent.BUTTON1 ) );
        }
      } );
      // The subscribed list keeps the order in which groups were added, not name order.
      assertEquals( Arrays.asList( "local.test2", "local.test" ), names( subscribed ) );

      TestSupport.now( () -> search.setText( "" ) );
      click( dialog, "Filter" );
      // With the filter cleared the list is the full one again, so the position in all locates
      // local.empty.
      TestSupport.now( () -> available.setSelectedIndex( all.indexOf( "local.empty" ) ) );
      click( dialog, "Add" );
      // Creates local.empty's cache folder holding one file, so removing the group must delete a
      // folder that has contents.
      File cache = BackgroundCacheWriter.getCacheDirectory( new Newsgroup( "local.empty", true, 50 ) );
      new File( cache, "group.xml" ).getParentFile().mkdirs();
      new File( cache, "group.xml" ).createNewFile();
      // local.empty is third in the subscribed list, after the two added earlier.
      TestSupport.now( () -> subscribed.setSelectedIndex( 2 ) );
      click( dialog, "Remove" );
      assertEquals( Arrays.asList( "local.test2", "local.test" ), names( subscribed ) );
      // The cache folder is removed some time after Remove, hence the wait.
      TestSupport.waitUntil( () -> !cache.exists() );

      TestSupport.later( () -> dialog.dispatchEvent( new WindowEvent( dialog, WindowEvent.WINDOW_CLOSING ) ) );
      TestSupport.waitUntil( () -> !dialog.isShowing() );
      // subscribed.xml is written in name order, although the dialog listed local.test2 first.
      TestSupport.waitUntil( () -> Arrays.asList( "local.test", "local.test2" ).equals( saved( "subscribed.xml" ) ) );
      TestSupport.waitUntil( () -> all.equals( saved( "available.xml" ) ) );
      JList groups = ( JList ) TestSupport.components( view, JList.class ).get( 0 );
      // The main window lists the subscribed groups sorted.
      assertEquals( Arrays.asList( "local.test", "local.test2" ), names( groups ) );
    } finally {
      stop( view );
    }
  }


  @Test
  public void checkForNewNewsgroupsAddsTheGroupsCreatedSince() throws Exception {
    // An old list holding only local.test; local.test2 and local.empty were created later (the
    // server answers NEWGROUPS with them). The start must not connect, or it checks by itself.
    TestSupport.clean( "settings" );
    NewsgroupList old = new NewsgroupList();
    old.add( new Newsgroup( "local.test", true, 50 ) );
    Document document = old.toXML();
    // Midnight on 1 January 2001 GMT: clear() zeroes every field so only the date is set, and
    // month 0 is January.
    GregorianCalendar since = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
    since.clear();
    since.set( 2001, 0, 1 );
    // The list's updated time is stored as milliseconds; setting it this far back makes the check
    // ask the server for groups created since then.
    document.getRootElement().element( NewsgroupList.XML_UPDATED ).setText( "" + since.getTimeInMillis() );
    XMLSerializer.write( document, XMLSerializer.getFilePath( "settings", "available.xml" ) );
    XMLSerializer.write( new UserSettings( "Ada Lovelace", "ada@nan.example", "" ).toXML(), XMLSerializer.getFilePath( "settings", "user.xml" ) );
    ServerSettings nowhere = new ServerSettings();
    // Port 0 binds a free port; closing the socket leaves that port with nothing listening, so the
    // startup connection fails.
    ServerSocket socket = new ServerSocket( 0 );
    nowhere.setNewsPort( socket.getLocalPort() );
    socket.close();
    XMLSerializer.write( nowhere.toXML(), XMLSerializer.getFilePath( "settings", "server.xml" ) );

    // Started from the files written above, so it reads the old list and the unreachable port.
    View view = TestSupport.start();
    try {
      // The main window's own error dialog (another test may have left one of the same title).
      Window[] error = new Window[ 1 ];
      TestSupport.waitUntil( () -> {
        Window[] owned = view.getOwnedWindows();
        for( int i = 0; i < owned.length; i++ ) {
          if( owned[ i ].isShowing() && owned[ i ] instanceof Dialog && "NNTP Connection Error".equals( ( ( Dialog ) owned[ i ] ).getTitle() ) ) {
            error[ 0 ] = owned[ i ];
          }
        }
        return error[ 0 ] != null;
      } );
      TestSupport.click( TestSupport.button( error[ 0 ], "OK" ) );
      TestSupport.waitUntil( () -> !error[ 0 ].isShowing() );
      // An empty task on the event thread, so events queued by closing the dialog have run before
      // connecting.
      TestSupport.now( () -> { } );
      // Connected by hand only after startup has failed, so the check below runs only from the
      // menu.
      view.getNNTPClient().connect( "localhost", 119 );
      TestSupport.now( () -> TestSupport.menuItem( view, "Newsgroup", "Check for New Newsgroups" ).doClick() );
      TestSupport.waitUntil( () -> {
        List names = saved( "available.xml" );
        // Polls until the saved file parses and holds all three local groups.
        return names != null && names.containsAll( ALL_LOCAL );
      } );
      assertSorted( saved( "available.xml" ) );
      NewsgroupList saved = XMLFactory.getNewsgroupList( XMLSerializer.readDocument( XMLSerializer.getFilePath( "settings", "available.xml" ) ) );
      // The saved update time must have been reset to within the last minute.
      assertTrue( saved.getUpdated().getTime() > System.currentTimeMillis() - 60000 );
    } finally {
      stop( view );
    }
  }

}

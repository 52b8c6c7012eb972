package nan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.treetable.JTreeTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nan.TestSupport;
import nan.exception.nntp.InvalidArticleException;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;
import nan.model.ServerSettings;
import nan.model.UserSettings;
import nan.model.XMLFactory;
import nan.nntp.NNTPClientImpl;
import nan.tools.BackgroundCacheWriter;
import nan.tools.XMLSerializer;

import org.dom4j.Document;
import org.junit.After;
import org.junit.Test;

/**
 * In the main window: a subscribed group shows its articles threaded and
 * cached, Refresh adds new ones once, a selected message is shown, marked read and cached, Set
 * Messages to Cache refuses bad numbers and keeps the newest N, Download Full Messages caches
 * every body, and offline the group is shown from the cache.
 */
public class ReadingTest {

  private View view;


  /**
   * Starts the program as a user who is subscribed to local.test, with no cache of it unless kept;
   * the news server is looked for on localhost at the given port.
   */
  static View start( int port, boolean keepCache ) throws Exception {
    TestSupport.clean( "settings" );
    if( !keepCache ) {
      TestSupport.clean( "cache" + File.separator + TestSupport.GROUP ).delete();
    }
    ServerSettings server = new ServerSettings();
    server.setNewsPort( port );
    NewsgroupList subscribed = new NewsgroupList();
    subscribed.add( new Newsgroup( TestSupport.GROUP, true, Newsgroup.DEFAULT_MESSAGES ) );
    XMLSerializer.write( new UserSettings( "Ada Lovelace", "ada@nan.example", "-- \nAda" ).toXML(), XMLSerializer.getFilePath( "settings", "user.xml" ) );
    XMLSerializer.write( server.toXML(), XMLSerializer.getFilePath( "settings", "server.xml" ) );
    XMLSerializer.write( subscribed.toXML(), XMLSerializer.getFilePath( "settings", "subscribed.xml" ) );
    return TestSupport.start();
  }


  /** Selects the only subscribed group, as a click in the group list does. */
  static Newsgroup selectGroup( View view ) throws Exception {
    JList list = ( JList ) TestSupport.components( view, JList.class ).get( 0 );
    TestSupport.later( () -> list.setSelectedIndex( 0 ) );
    TestSupport.waitUntil( () -> list.getSelectedValue() != null && ( ( Newsgroup ) list.getSelectedValue() ).hasCache()
        && tree( view ).getModel().getRoot() == ( ( Newsgroup ) list.getSelectedValue() ).getCache().getRoot() );
    return ( Newsgroup ) list.getSelectedValue();
  }


  static JTree tree( View view ) {
    return ( ( JTreeTable ) TestSupport.components( view, JTreeTable.class ).get( 0 ) ).getTree();
  }


  /** The rows of the message tree, parents before their replies. */
  static List nodes( View view ) {
    List nodes = new ArrayList();
    Enumeration e = ( ( DefaultMutableTreeNode ) tree( view ).getModel().getRoot() ).preorderEnumeration();
    for( e.nextElement(); e.hasMoreElements(); ) {
      nodes.add( e.nextElement() );
    }
    return nodes;
  }


  /** The Message-IDs of the rows, in their order. */
  private static List ids( View view ) {
    List ids = new ArrayList();
    for( int i = 0; i < nodes( view ).size(); i++ ) {
      ids.add( header( nodes( view ).get( i ) ).getValue( "message-id" ) );
    }
    return ids;
  }


  static MessageHeader header( Object node ) {
    Object row = ( ( DefaultMutableTreeNode ) node ).getUserObject();
    return row instanceof Message ? ( ( Message ) row ).getHeader() : ( MessageHeader ) row;
  }


  /** The row whose header has the given value, or null. */
  static DefaultMutableTreeNode node( View view, String field, String value ) {
    List nodes = nodes( view );
    for( int i = 0; i < nodes.size(); i++ ) {
      if( value.equals( header( nodes.get( i ) ).getValue( field ) ) ) {
        return ( DefaultMutableTreeNode ) nodes.get( i );
      }
    }
    return null;
  }


  /** Selects a row as a click in the message tree does. */
  static void select( View view, DefaultMutableTreeNode node ) throws Exception {
    TestSupport.now( () -> tree( view ).setSelectionPath( new TreePath( node.getPath() ) ) );
  }


  /** The text shown beside a label, such as the panel's "From: ". */
  static String value( Container root, String label ) {
    Component shown = TestSupport.find( root, JLabel.class, l -> label.equals( ( ( JLabel ) l ).getText() ) );
    List row = Arrays.asList( shown.getParent().getComponents() );
    return ( ( JLabel ) row.get( row.indexOf( shown ) + 1 ) ).getText();
  }


  static String body( Container root ) {
    return ( ( JEditorPane ) TestSupport.components( root, JEditorPane.class ).get( 0 ) ).getText();
  }


  /** The message cached in a file, or null while it holds only a header or is being written. */
  static Message cached( File file ) {
    try {
      Document document = XMLSerializer.readDocument( file );
      return Message.XML_TAG.equals( document.getRootElement().getName() ) ? XMLFactory.getMessage( document ) : null;
    } catch( RuntimeException e ) {
      return null;
    }
  }


  /** Types an answer into the "Input" dialog and presses OK. */
  private static void answer( String text ) throws Exception {
    Window input = TestSupport.window( "Input" );
    ( ( JTextField ) TestSupport.components( input, JTextField.class ).get( 0 ) ).setText( text );
    TestSupport.click( TestSupport.button( input, "OK" ) );
    TestSupport.waitUntil( () -> !input.isShowing() );
  }


  /** Checks the error dialog shows the given message and closes it. */
  static void dismiss( String title, String message ) throws Exception {
    Window dialog = TestSupport.window( title );
    assertEquals( message, ( ( JOptionPane ) TestSupport.components( dialog, JOptionPane.class ).get( 0 ) ).getMessage() );
    TestSupport.click( TestSupport.button( dialog, "OK" ) );
    TestSupport.waitUntil( () -> !dialog.isShowing() );
  }


  /** Disconnects and closes the main window and whatever a failed test left showing. */
  static void close( View view ) {
    if( view != null ) {
      view.getNNTPClient().disconnect();
    }
    Window[] windows = Window.getWindows();
    for( int i = 0; i < windows.length; i++ ) {
      if( windows[ i ].isShowing() || windows[ i ] == view ) {
        TestSupport.later( windows[ i ]::dispose );
      }
    }
  }


  @After
  public void close() {
    close( view );
  }


  @Test
  public void groupIsThreadedCachedRefreshedAndRead() throws Exception {
    NNTPClientImpl client = TestSupport.connect();
    String subject = "Reading " + UUID.randomUUID();
    String parent = TestSupport.post( client, TestSupport.GROUP, subject, null );
    String reply = TestSupport.post( client, TestSupport.GROUP, "Re: " + subject, parent );
    view = start( 119, false );
    TestSupport.waitUntil( () -> view.getNNTPClient().isConnected() );
    Newsgroup group = selectGroup( view );
    DefaultMutableTreeNode replyRow = node( view, "message-id", reply );
    assertSame( node( view, "message-id", parent ), replyRow.getParent() );
    File replyFile = BackgroundCacheWriter.getCacheFile( group, header( replyRow ) );
    TestSupport.waitUntil( () -> replyFile.exists() && BackgroundCacheWriter.getGroupFile( group ).exists() );

    String later = TestSupport.post( client, TestSupport.GROUP, "Later " + subject, null );
    client.disconnect();
    TestSupport.now( () -> TestSupport.menuItem( view, "Newsgroup", "Refresh Current Newsgroup" ).doClick() );
    List ids = ids( view );
    assertTrue( ids.contains( later ) );
    assertEquals( ids.size(), new HashSet( ids ).size() );

    select( view, replyRow );
    Message message = ( Message ) replyRow.getUserObject();
    assertTrue( message.isRead() );
    assertEquals( "Tester <tester@nan.example>", value( view, "From: " ) );
    assertEquals( "Re: " + subject, value( view, "Subject: " ) );
    assertFalse( value( view, "Date: " ).isEmpty() );
    assertEquals( "Body of Re: " + subject + "\n", body( view ) );
    TestSupport.waitUntil( () -> cached( replyFile ) != null );
    assertTrue( cached( replyFile ).isRead() );
    assertEquals( message.getBody(), cached( replyFile ).getBody() );
  }


  @Test
  public void setMessagesToCacheDownloadFullMessagesAndReadOffline() throws Exception {
    NNTPClientImpl client = TestSupport.connect();
    TestSupport.post( client, TestSupport.GROUP, "Cached " + UUID.randomUUID(), null );
    TestSupport.post( client, TestSupport.GROUP, "Cached " + UUID.randomUUID(), null );
    client.disconnect();
    view = start( 119, false );
    TestSupport.waitUntil( () -> view.getNNTPClient().isConnected() );
    Newsgroup group = selectGroup( view );
    File cache = BackgroundCacheWriter.getCacheDirectory( group );
    TestSupport.waitUntil( () -> cache.list() != null && cache.list().length == nodes( view ).size() + 1 );
    Object shown = tree( view ).getModel().getRoot();

    TestSupport.click( TestSupport.menuItem( view, "Newsgroup", "Set Messages to Cache" ) );
    answer( "-1" );
    dismiss( "Invalid Message Number", "Messages must be a postive integer." );
    answer( "many" );
    dismiss( "Invalid Message Number", "Messages must be a postive integer." );
    answer( "2" );
    TestSupport.waitUntil( () -> tree( view ).getModel().getRoot() != shown );
    List newest = new ArrayList();
    NNTPClientImpl server = TestSupport.connect();
    server.selectNewsgroup( new Newsgroup( TestSupport.GROUP, true, Newsgroup.ALL_MESSAGES ) );
    for( int i = group.getLastArticle() - 1; i <= group.getLastArticle(); i++ ) {
      try {
        newest.add( server.getHeader( i ).getValue( "message-id" ) );
      } catch( InvalidArticleException gone ) {
        // others' tests may cancel articles
      }
    }
    server.disconnect();
    assertEquals( newest, ids( view ) );
    DefaultMutableTreeNode last = ( DefaultMutableTreeNode ) nodes( view ).get( newest.size() - 1 );
    TestSupport.waitUntil( () -> BackgroundCacheWriter.getCacheFile( group, header( last ) ).exists() );
    assertEquals( newest.size() + 1, cache.list().length );
    assertEquals( 2, XMLFactory.getNewsgroup( XMLSerializer.readDocument( BackgroundCacheWriter.getGroupFile( group ) ) ).getMessages() );

    TestSupport.click( TestSupport.menuItem( view, "Newsgroup", "Download Full Messages" ) );
    TestSupport.waitUntil( () -> tree( view ).getModel().getRoot() != last.getRoot() );
    for( int i = 0; i < newest.size(); i++ ) {
      Message message = ( Message ) ( ( DefaultMutableTreeNode ) nodes( view ).get( i ) ).getUserObject();
      assertTrue( message.getBody().length() > 0 );
      File file = BackgroundCacheWriter.getCacheFile( group, message.getHeader() );
      TestSupport.waitUntil( () -> cached( file ) != null );
      assertEquals( message.getBody(), cached( file ).getBody() );
    }

    view.getNNTPClient().disconnect();
    view.dispose();
    view = start( 1, true );
    dismiss( "NNTP Connection Error", "Unable to connect to NNTP server.\nCheck the server settings and try again..." );
    Newsgroup offline = selectGroup( view );
    assertEquals( newest, ids( view ) );
    DefaultMutableTreeNode row = ( DefaultMutableTreeNode ) nodes( view ).get( 0 );
    select( view, row );
    assertEquals( ( ( Message ) row.getUserObject() ).getBody(), body( view ) );
    assertEquals( header( row ).getValue( "subject" ), value( view, "Subject: " ) );

    // Offline, a new number is saved, but the cache stays, since nothing could download it again.
    TestSupport.click( TestSupport.menuItem( view, "Newsgroup", "Set Messages to Cache" ) );
    answer( "3" );
    TestSupport.now( () -> { } );
    assertTrue( cache.isDirectory() );
    assertEquals( newest, ids( view ) );
    assertEquals( 3, XMLFactory.getNewsgroup( XMLSerializer.readDocument( BackgroundCacheWriter.getGroupFile( offline ) ) ).getMessages() );

    // Selected offline with no cache, the group shows nothing; once connected, either item loads it.
    String[] items = { "Refresh Current Newsgroup", "Download Full Messages" };
    for( int i = 0; i < items.length; i++ ) {
      view.dispose();
      view = start( 1, false );
      dismiss( "NNTP Connection Error", "Unable to connect to NNTP server.\nCheck the server settings and try again..." );
      JList list = ( JList ) TestSupport.components( view, JList.class ).get( 0 );
      TestSupport.now( () -> list.setSelectedIndex( 0 ) );
      assertEquals( 0, nodes( view ).size() );
      view.getNNTPClient().connect( "localhost", 119 );
      String item = items[ i ];
      TestSupport.now( () -> TestSupport.menuItem( view, "Newsgroup", item ).doClick() );
      assertTrue( ids( view ).containsAll( newest ) );
      // The next start clears the cache, so the background writes end first.
      Object lastRow = nodes( view ).get( nodes( view ).size() - 1 );
      TestSupport.waitUntil( () -> BackgroundCacheWriter.getCacheFile( offline, header( lastRow ) ).exists() );
    }
  }

}

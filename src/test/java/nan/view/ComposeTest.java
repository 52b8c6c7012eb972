/*
 * Drives the main window end to end against a live server. A first Post with no group is refused;
 * then a composed article with a generated subject and a 700-byte attachment is sent and fetched
 * back to compare headers, body and attachment bytes. That article is found in the refreshed tree,
 * its attachment is saved through the AWT file dialog, its source is viewed, and a reply is
 * checked for quoting and References. Posting to a missing group, and posting while disconnected,
 * must each raise their error dialog.
 */
package nan.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;

import nan.TestSupport;
import nan.exception.nntp.InvalidArticleException;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.Newsgroup;
import nan.nntp.NNTPClientImpl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * In the main window: Post is refused without a group or a connection and
 * otherwise composes from the user's settings and sends an article with its attachment, Reply
 * quotes and references the message, a received attachment is saved where the user says, and
 * View Source shows the headers and body.
 */
public class ComposeTest {

  static {
    // The AWT file dialog rather than the native GTK one, so the test can fill it in and press Open.
    System.setProperty( "sun.awt.disableGtkFileDialogs", "true" );
  }

  /**
   * Scratch folder for the attachment and its saved copy; JUnit removes it after each test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private View view;


  /** Answers the showing file dialog as a user would: types the path and presses Open or Save. */
  private static void choose( String title, File file ) throws Exception {
    // One-element array so the polling lambda can hand back the dialog it finds.
    FileDialog[] dialog = new FileDialog[ 1 ];
    TestSupport.waitUntil( () -> {
      Window[] windows = Window.getWindows();
      for( int i = 0; i < windows.length; i++ ) {
        // Matching the title as well as the type keeps this from answering another file dialog
        // that is still showing.
        if( windows[ i ] instanceof FileDialog && windows[ i ].isShowing() && title.equals( ( ( FileDialog ) windows[ i ] ).getTitle() ) ) {
          dialog[ 0 ] = ( FileDialog ) windows[ i ];
        }
      }
      return dialog[ 0 ] != null;
    } );
    TestSupport.now( () -> {
      // Its text fields are the folder, the filter and the file name, in that order.
      List fields = TestSupport.components( dialog[ 0 ], TextField.class );
      ( ( TextField ) fields.get( fields.size() - 1 ) ).setText( file.getAbsolutePath() );
      // Its buttons are the action (Open or Save), Filter and Cancel, in that order.
      Button button = ( Button ) TestSupport.components( dialog[ 0 ], Button.class ).get( 0 );
      // Fires the button's action event directly, as a press would.
      button.dispatchEvent( new ActionEvent( button, ActionEvent.ACTION_PERFORMED, button.getActionCommand() ) );
    } );
    // Waiting for the dialog to close ensures the chosen path has been taken before the caller
    // goes on.
    TestSupport.waitUntil( () -> !dialog[ 0 ].isShowing() );
  }


  /**
   * Searches only the top-level menus of the given bar, by item text, and returns null when
   * nothing matches; getItem gives null for non-JMenuItem entries such as separators, hence the
   * check.
   */
  private static JMenuItem item( JMenuBar bar, String text ) {
    for( int i = 0; i < bar.getMenuCount(); i++ ) {
      for( int j = 0; j < bar.getMenu( i ).getItemCount(); j++ ) {
        if( bar.getMenu( i ).getItem( j ) != null && text.equals( bar.getMenu( i ).getItem( j ).getText() ) ) {
          return bar.getMenu( i ).getItem( j );
        }
      }
    }
    return null;
  }


  /** Opens the composer from the Message menu. */
  private JFrame compose( String item ) throws Exception {
    TestSupport.click( TestSupport.menuItem( view, "Message", item ) );
    return ( JFrame ) TestSupport.window( "Message Composer" );
  }


  private static JTextField field( JFrame composer, String label ) {
    return ( JTextField ) TestSupport.field( composer, label, 0 );
  }


  private static String editor( JFrame composer ) {
    // The composer's first JEditorPane is its body text.
    return ( ( JEditorPane ) TestSupport.components( composer, JEditorPane.class ).get( 0 ) ).getText();
  }


  private static void send( JFrame composer ) throws Exception {
    TestSupport.click( TestSupport.button( composer, "Send" ) );
    // The composer closes once sending has finished, so its disappearance marks the end of the
    // post.
    TestSupport.waitUntil( () -> !composer.isShowing() );
  }


  /** The newest article of local.test with the given subject, read from the server. */
  private static Message article( String subject ) {
    NNTPClientImpl client = TestSupport.connect();
    // ALL_MESSAGES, so that selecting the group sets its full first and last article numbers.
    Newsgroup group = new Newsgroup( TestSupport.GROUP, true, Newsgroup.ALL_MESSAGES );
    client.selectNewsgroup( group );
    // Walks back from the newest article over at most 20 numbers, since the wanted one was just
    // posted; the first header whose subject matches exactly wins.
    for( int i = group.getLastArticle(); i >= group.getFirstArticle() && i > group.getLastArticle() - 20; i-- ) {
      try {
        MessageHeader header = client.getHeader( i );
        if( subject.equals( header.getValue( "subject" ) ) ) {
          Message message = client.getMessage( i, header );
          // The helper's own client is disconnected on both the found and the not-found paths.
          client.disconnect();
          return message;
        }
      } catch( InvalidArticleException gone ) {
        // others' tests may cancel articles
      }
    }
    client.disconnect();
    throw new AssertionError( "no article " + subject );
  }


  @After
  public void close() throws Exception {
    // Closes any menu a failed step left open, before the view is shut down.
    TestSupport.now( () -> MenuSelectionManager.defaultManager().clearSelectedPath() );
    ReadingTest.close( view );
  }


  @Test
  public void postReplySaveAttachmentAndViewSource() throws Exception {
    view = ReadingTest.start( 119, false );
    // Connected first, so that the next Post fails only for the missing group.
    TestSupport.waitUntil( () -> view.getNNTPClient().isConnected() );
    TestSupport.click( TestSupport.menuItem( view, "Message", "Post" ) );
    ReadingTest.dismiss( "Error: No current Newsgroup", "You must select a Newsgroup before you can post." );
    ReadingTest.selectGroup( view );

    JFrame composer = compose( "Post" );
    // From and the signature come from the user settings the program was started with.
    assertEquals( "Ada Lovelace <ada@nan.example>", ReadingTest.value( composer, "From: " ) );
    assertEquals( TestSupport.GROUP, field( composer, "Newsgroups: " ).getText() );
    assertTrue( editor( composer ).endsWith( "-- \nAda" ) );
    String subject = "Compose " + UUID.randomUUID();
    File file = folder.newFile( "data.bin" );
    // Byte i holds i*7 truncated to a byte, so the content goes beyond text values; for example,
    // i=37 gives 259, which is stored as 3.
    byte[] data = new byte[ 700 ];
    for( int i = 0; i < data.length; i++ ) {
      data[ i ] = ( byte ) ( i * 7 );
    }
    Files.write( file.toPath(), data );
    // The greeting is put before the existing editor text, so the signature stays at the end.
    TestSupport.now( () -> {
      field( composer, "Subject: " ).setText( subject );
      ( ( JEditorPane ) TestSupport.components( composer, JEditorPane.class ).get( 0 ) ).setText( "Dear all,\nsee the file." + editor( composer ) );
    } );
    TestSupport.click( item( composer.getJMenuBar(), "Add Attachment" ) );
    choose( "Add Attachment", file );
    // The Attachments field shows the bare file name once the file is attached.
    TestSupport.waitUntil( () -> "data.bin".equals( ReadingTest.value( composer, "Attachments: " ) ) );
    send( composer );
    Message posted = article( subject );
    assertEquals( "Ada Lovelace <ada@nan.example>", posted.getHeader().getValue( "from" ) );
    assertEquals( TestSupport.GROUP, posted.getHeader().getValue( "newsgroups" ) );
    // The editor already held blank lines and the "-- " signature, and the typed text followed by
    // them must arrive unchanged.
    assertTrue( posted.getBody().startsWith( "Dear all,\nsee the file.\n\n-- \nAda" ) );
    assertEquals( 1, posted.getAttachmentCount() );
    assertEquals( "data.bin", posted.getAttachment( 0 ).getName() );
    // decode must return exactly the 700 bytes written, so the encode and decode round trip loses
    // nothing.
    assertArrayEquals( data, posted.getAttachment( 0 ).decode() );

    // The new article appears in the tree only after the group is refreshed.
    TestSupport.now( () -> TestSupport.menuItem( view, "Newsgroup", "Refresh Current Newsgroup" ).doClick() );
    DefaultMutableTreeNode row = ReadingTest.node( view, "subject", subject );
    ReadingTest.select( view, row );
    String id = posted.getHeader().getValue( "message-id" );
    AbstractButton attachments = TestSupport.button( view, "Attachments" );
    assertTrue( attachments.isEnabled() );
    // A mouse click is dispatched rather than doClick; the next step expects a menu item named
    // after the attachment to appear.
    TestSupport.now( () -> attachments.dispatchEvent( new MouseEvent( attachments, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false ) ) );
    File saved = new File( folder.getRoot(), "saved.bin" );
    TestSupport.click( ( AbstractButton ) TestSupport.find( view, JMenuItem.class, m -> "data.bin".equals( ( ( JMenuItem ) m ).getText() ) ) );
    choose( "Save Attachment As...", saved );
    // Polls until the saved file reaches 700 bytes, and only then compares its content.
    TestSupport.waitUntil( () -> saved.length() == data.length );
    assertArrayEquals( data, Files.readAllBytes( saved.toPath() ) );

    TestSupport.click( TestSupport.menuItem( view, "Message", "View Source" ) );
    Window source = TestSupport.window( "Source for message " + id );
    String text = ( ( JTextArea ) TestSupport.components( source, JTextArea.class ).get( 0 ) ).getText();
    assertTrue( text.contains( "Subject: " + subject + "\n" ) );
    assertTrue( text.contains( "Message-ID: " + id + "\n" ) );
    // The source must end with the body exactly as the selected node's Message holds it, after a
    // newline.
    assertTrue( text.endsWith( "\n" + ( ( Message ) row.getUserObject() ).getBody() ) );
    assertTrue( text.contains( "Dear all,\nsee the file." ) );
    // Disposed from the event queue, and awaited before the reply is opened.
    TestSupport.later( source::dispose );
    TestSupport.waitUntil( () -> !source.isShowing() );

    JFrame reply = compose( "Reply" );
    assertEquals( "Re: " + subject, field( reply, "Subject: " ).getText() );
    // Each quoted line of the original gets a "> " prefix.
    assertTrue( editor( reply ).contains( "> Dear all,\n> see the file.\n" ) );
    send( reply );
    // References must end with the original's Message-ID.
    assertTrue( article( "Re: " + subject ).getHeader().getValue( "references" ).endsWith( id ) );

    JFrame refused = compose( "Post" );
    // A group the server lacks makes the post fail; the error dialog must appear and the composer
    // must still close.
    TestSupport.now( () -> field( refused, "Newsgroups: " ).setText( "local.nonexistent" ) );
    TestSupport.click( TestSupport.button( refused, "Send" ) );
    ReadingTest.dismiss( "Error posting message.", "Unable to post your message." );
    TestSupport.waitUntil( () -> !refused.isShowing() );

    // With a group still selected, the connection is the only missing precondition for this last
    // Post.
    view.getNNTPClient().disconnect();
    TestSupport.click( TestSupport.menuItem( view, "Message", "Post" ) );
    ReadingTest.dismiss( "Error: Not connected to server", "You must be connected into order to post messages." );
  }

}

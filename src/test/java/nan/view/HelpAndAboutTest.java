/*
 * Checks the Help menu against one program instance, started once with default server settings and
 * shut down after all tests. The documentation window loads the help page, starts at the top and
 * scrolls to a heading when an in-page link is clicked. Each License item opens the matching file
 * from the license folder in a read-only text area with Okay and Close buttons, and About shows
 * the program name with its version.
 */
package nan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextArea;

import nan.NaN;
import nan.TestSupport;
import nan.model.ServerSettings;
import nan.tools.XMLSerializer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help > Help with NaN shows documentation/internal.html and its in-page links
 * scroll; Help > License shows each licence read only; Help > About names the program and version.
 */
public class HelpAndAboutTest {

  private static View view;


  @BeforeClass
  public static void startProgram() throws Exception {
    view = TestSupport.start( new ServerSettings() );
  }


  @AfterClass
  public static void stopProgram() {
    view.getNNTPClient().disconnect();
    view.dispose();
  }


  @Test
  public void helpShowsTheDocumentationAndLinksScroll() throws Exception {
    TestSupport.now( () -> TestSupport.menuItem( view, "Help", "Help with NaN" ).doClick() );
    Window help = TestSupport.window( "NaN Documentation" );
    JEditorPane pane = ( JEditorPane ) TestSupport.components( help, JEditorPane.class ).get( 0 );
    // Plain text of the document without markup, so offsets into it are model positions that
    // modelToView2D accepts.
    String text = pane.getDocument().getText( 0, pane.getDocument().getLength() );
    assertTrue( text.contains( "Check for New Newsgroups" ) );
    // Waits for layout; until then the visible rectangle has no height and its y says nothing.
    TestSupport.waitUntil( () -> pane.getVisibleRect().height > 0 );
    assertEquals( 0, pane.getVisibleRect().y );

    // A click on the link "Menus" at the top of the page.
    int menus = text.lastIndexOf( "Menus" );
    TestSupport.now( () -> {
      try {
        // indexOf finds the first "Menus", the link near the top, while lastIndexOf above found
        // the heading further down, which is the scroll target. The +1 lands inside the link text
        // rather than on its left edge.
        Rectangle link = pane.modelToView2D( text.indexOf( "Menus" ) + 1 ).getBounds();
        // The click is aimed at the vertical middle of the link's line.
        pane.dispatchEvent( new MouseEvent( pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, link.x, link.y + link.height / 2, 1, false, MouseEvent.BUTTON1 ) );
      } catch( Exception e ) {
        throw new RuntimeException( e );
      }
    } );
    TestSupport.waitUntil( () -> {
      try {
        Rectangle heading = pane.modelToView2D( menus ).getBounds();
        Rectangle visible = pane.getVisibleRect();
        // The heading counts as reached only when the view has left the top and both its top and
        // bottom edges lie inside the visible area.
        return visible.y > 0 && visible.contains( heading.x, heading.y ) && visible.contains( heading.x, heading.y + heading.height - 1 );
      } catch( Exception e ) {
        // A failed position lookup counts as not yet scrolled, so the poll tries again.
        return false;
      }
    } );
    // Closed by a WINDOW_CLOSING event, as the window's close box would send.
    TestSupport.later( () -> help.dispatchEvent( new WindowEvent( help, WindowEvent.WINDOW_CLOSING ) ) );
    TestSupport.waitUntil( () -> !help.isShowing() );
  }


  @Test
  public void licencesAreShownReadOnly() throws Exception {
    // The License submenu is expected to list the licences in this order.
    String[] files = { NaN.FREE_LICENSE, NaN.MINDTERM_END_USER_LICENSE, NaN.MINDTERM_SOURCE_LICENSE };
    JMenu licences = ( JMenu ) TestSupport.menuItem( view, "Help", "License" );
    for( int i = 0; i < files.length; i++ ) {
      // Item text need only end with the file name.
      assertTrue( licences.getItem( i ).getText().endsWith( files[ i ] ) );
      TestSupport.click( licences.getItem( i ) );
      Window dialog = TestSupport.window( "License Agreement" );
      JTextArea licence = ( JTextArea ) TestSupport.components( dialog, JTextArea.class ).get( 0 );
      // The text area must hold exactly the contents of the file in the license folder.
      assertEquals( XMLSerializer.readFile( new File( "license", files[ i ] ) ), licence.getText() );
      assertFalse( licence.isEditable() );
      TestSupport.button( dialog, "Okay" );  // fails when missing
      TestSupport.click( TestSupport.button( dialog, "Close" ) );
      TestSupport.waitUntil( () -> !dialog.isShowing() );
    }
  }


  @Test
  public void aboutNamesTheProgramAndVersion() throws Exception {
    TestSupport.click( TestSupport.menuItem( view, "Help", "About" ) );
    Window about = TestSupport.window( "About NaN - Never Again N@tscape..." );
    // All label texts are joined with newlines, so the check passes whichever label carries the
    // name.
    StringBuffer text = new StringBuffer();
    List labels = TestSupport.components( about, JLabel.class );
    for( int i = 0; i < labels.size(); i++ ) {
      text.append( ( ( JLabel ) labels.get( i ) ).getText() ).append( '\n' );
    }
    assertTrue( text.toString(), text.toString().contains( "NaN - Never Again N@tscape v2.8.210" ) );
    TestSupport.click( TestSupport.button( about, "OK" ) );
    TestSupport.waitUntil( () -> !about.isShowing() );
  }

}

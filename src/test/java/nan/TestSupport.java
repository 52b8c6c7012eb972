package nan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.ServerSettings;
import nan.model.UserSettings;
import nan.nntp.NNTPClient;
import nan.nntp.NNTPClientImpl;
import nan.tools.BackgroundTask;
import nan.tools.XMLSerializer;
import nan.view.View;
import nan.view.WaitDialog;

/**
 * What the tests share: the news server on localhost:119 (started by scripts/news-server), the
 * folders under ~/.nan (user.home is target/home), and finding windows and components by their
 * text, as a user would.
 */
public class TestSupport {

  /** The group the tests post to; scripts/news-server creates it. */
  public static final String GROUP = "local.test";

  private static final long TIMEOUT = 20000;


  /** A client connected to the local news server. */
  public static NNTPClientImpl connect() {
    NNTPClientImpl client = new NNTPClientImpl();
    client.connect( "localhost", 119 );
    assertTrue( client.isConnected() );
    return client;
  }


  /** The headers of a new article, with a Message-ID of its own so the test can find it. */
  public static MessageHeader header( String group, String subject, String references ) {
    MessageHeader header = new MessageHeader();
    header.addHeader( "From", "Tester <tester@nan.example>" );
    header.addHeader( "Newsgroups", group );
    header.addHeader( "Subject", subject );
    header.addHeader( "Message-ID", "<" + UUID.randomUUID() + "@nan.example>" );
    if( references != null ) {
      header.addHeader( "References", references );
    }
    return header;
  }


  /** Posts an article through the program's client and returns its Message-ID. */
  public static String post( NNTPClient client, String group, String subject, String references ) {
    MessageHeader header = header( group, subject, references );
    assertTrue( client.post( new Message( header, "Body of " + subject + "\n" ) ) );
    return header.getValue( "message-id" );
  }


  /** A folder under ~/.nan, emptied. */
  public static File clean( String directory ) {
    File folder = new File( NaN.BASE_DIRECTORY, directory );
    delete( folder );
    folder.mkdirs();
    return folder;
  }


  private static void delete( File file ) {
    File[] files = file.listFiles();
    for( int i = 0; files != null && i < files.length; i++ ) {
      delete( files[ i ] );
    }
    file.delete();
  }


  /** Waits for a background task, as View.exit does. */
  public static void await( BackgroundTask task ) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT;
    while( !task.isFinished() ) {
      if( System.currentTimeMillis() > end ) {
        fail( "task did not finish: " + task );
      }
      Thread.sleep( 20 );
    }
  }


  /**
   * Shows the wait dialog on the event thread until the task is finished, as View does, checks
   * that the loop ends with the dialog hidden, and disposes the dialog.
   */
  public static void display( BackgroundTask task, WaitDialog dialog ) throws Exception {
    AtomicBoolean ended = new AtomicBoolean();
    later( () -> {
      while( !task.isFinished() ) {
        dialog.display( "Please wait", "Please wait..." );
      }
      ended.set( true );
    } );
    try {
      waitUntil( ended::get );
      now( () -> { } );
      assertFalse( dialog.isVisible() );
    } finally {
      now( dialog::dispose );
    }
  }


  /** Waits until the condition holds, failing after a while. */
  public static void waitUntil( BooleanSupplier condition ) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT;
    while( !condition.getAsBoolean() ) {
      if( System.currentTimeMillis() > end ) {
        fail( "condition not met in time" );
      }
      Thread.sleep( 20 );
    }
  }


  /** Waits until a showing window has the given title. */
  public static Window window( String title ) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT;
    while( System.currentTimeMillis() < end ) {
      Window[] windows = Window.getWindows();
      for( int i = 0; i < windows.length; i++ ) {
        if( windows[ i ].isShowing() && title.equals( title( windows[ i ] ) ) ) {
          return windows[ i ];
        }
      }
      Thread.sleep( 50 );
    }
    fail( "no window titled " + title );
    return null;
  }


  private static String title( Window window ) {
    if( window instanceof JDialog ) {
      return ( ( JDialog ) window ).getTitle();
    }
    return window instanceof JFrame ? ( ( JFrame ) window ).getTitle() : null;
  }


  /** All components of a type under a container, in their order. */
  public static List components( Container root, Class type ) {
    List found = new ArrayList();
    Component[] children = root.getComponents();
    for( int i = 0; i < children.length; i++ ) {
      if( type.isInstance( children[ i ] ) ) {
        found.add( children[ i ] );
      }
      if( children[ i ] instanceof Container ) {
        found.addAll( components( ( Container ) children[ i ], type ) );
      }
    }
    return found;
  }


  /** The button with the given text. */
  public static AbstractButton button( Container root, String text ) {
    return ( AbstractButton ) find( root, AbstractButton.class, b -> text.equals( ( ( AbstractButton ) b ).getText() ) );
  }


  /** The component a label with the given text stands for; index picks among labels of the same text. */
  public static Component field( Container root, String label, int index ) {
    List labels = components( root, JLabel.class );
    labels.removeIf( l -> !label.equals( ( ( JLabel ) l ).getText() ) );
    return ( ( JLabel ) labels.get( index ) ).getLabelFor();
  }


  public static Component find( Container root, Class type, Predicate<Component> test ) {
    List all = components( root, type );
    for( int i = 0; i < all.size(); i++ ) {
      if( test.test( ( Component ) all.get( i ) ) ) {
        return ( Component ) all.get( i );
      }
    }
    fail( "no " + type.getSimpleName() + " found" );
    return null;
  }


  /** The menu item with the given text under the main window's menu of the given name. */
  public static JMenuItem menuItem( View view, String menu, String item ) {
    for( int i = 0; i < view.getJMenuBar().getMenuCount(); i++ ) {
      JMenu candidate = view.getJMenuBar().getMenu( i );
      for( int j = 0; menu.equals( candidate.getText() ) && j < candidate.getItemCount(); j++ ) {
        if( candidate.getItem( j ) != null && item.equals( candidate.getItem( j ).getText() ) ) {
          return candidate.getItem( j );
        }
      }
    }
    fail( "no menu item " + menu + " > " + item );
    return null;
  }


  /** Clicks a button on the event thread without waiting, since it may open a modal dialog. */
  public static void click( AbstractButton button ) {
    EventQueue.invokeLater( button::doClick );
  }


  /** Runs code on the event thread without waiting, since it may open a modal dialog. */
  public static void later( Runnable code ) {
    EventQueue.invokeLater( code );
  }


  /** Runs code on the event thread and waits for it. */
  public static void now( Runnable code ) throws Exception {
    EventQueue.invokeAndWait( code );
  }


  /**
   * Starts the program with saved user settings and the given server settings, so it asks
   * nothing and connects; the subscribed and available lists start empty.
   */
  public static View start( ServerSettings server ) throws Exception {
    clean( "settings" );
    XMLSerializer.write( new UserSettings( "Ada Lovelace", "ada@nan.example", "-- \nAda" ).toXML(), XMLSerializer.getFilePath( "settings", "user.xml" ) );
    XMLSerializer.write( server.toXML(), XMLSerializer.getFilePath( "settings", "server.xml" ) );
    View view = start();
    awaitConnected( view );
    return view;
  }


  /** Waits until the main window is connected and its connect wait dialog is gone. */
  public static void awaitConnected( View view ) throws InterruptedException {
    waitUntil( () -> view.getNNTPClient().isConnected() );
    // The connect wait dialog is gone too, so the main window takes input as a user's would.
    waitUntil( () -> {
      Window[] windows = Window.getWindows();
      for( int i = 0; i < windows.length; i++ ) {
        if( windows[ i ] instanceof WaitDialog && windows[ i ].getOwner() == view && windows[ i ].isDisplayable() ) {
          return false;
        }
      }
      return true;
    } );
  }


  /** How many licence dialogs the last start() accepted. */
  public static int licencesAccepted;


  /**
   * Starts the program as NaN.main does and returns its main window. Any licence not yet accepted
   * is accepted in its dialog, as a user would. Without saved settings the first-run dialogs
   * follow; with them the program connects.
   */
  public static View start() throws Exception {
    licencesAccepted = 0;
    Thread main = new Thread( () -> NaN.main( new String[ 0 ] ) );
    main.start();
    while( main.isAlive() ) {
      Window[] windows = Window.getWindows();
      for( int i = 0; i < windows.length; i++ ) {
        if( windows[ i ].isShowing() && "License Agreement".equals( title( windows[ i ] ) ) ) {
          button( ( Container ) windows[ i ], "Accept" ).doClick();
          licencesAccepted++;
          Thread.sleep( 200 );
        }
      }
      main.join( 100 );
    }
    Window[] windows = Window.getWindows();
    for( int i = windows.length - 1; i >= 0; i-- ) {
      if( windows[ i ] instanceof View && windows[ i ].isDisplayable() ) {
        return ( View ) windows[ i ];
      }
    }
    fail( "no main window" );
    return null;
  }

}

/*
 * Rebuilds a newsgroup's cache from disk while a wait dialog shows progress. Each file in the
 * directory is parsed as XML and, by its root element name, either copied into the given newsgroup
 * with transpose or added to the given message tree. Files with a references header are threaded
 * under their chain, and the others are added at top level. Any exception ends the loop and is
 * logged, and finish(dialog) is still reached so the dialog closes.
 */
package nan.tools;

import java.io.File;
import java.util.Arrays;
import java.util.StringTokenizer;

import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.MessageTree;
import nan.model.Newsgroup;
import nan.model.XMLFactory;
import nan.view.WaitDialog;

import org.dom4j.Document;

public class BackgroundCacheReader extends AbstractBackgroundTask {

  private File directory;
  private Newsgroup newsgroup;
  private MessageTree tree;
  private WaitDialog dialog;


  public BackgroundCacheReader( File directory, Newsgroup newsgroup, MessageTree tree, WaitDialog dialog ) {
    this.directory = directory;
    this.newsgroup = newsgroup;
    this.tree = tree;
    this.dialog = dialog;
  }


  /**
   * Reads all message header and body files from the disk,
   * recreates their corresponding XML object, formats them into
   * a tree structure, and initializes the message tree in
   * the current Newsgroup with them.
   */
  public void run() {
    try {
      File[] files = directory.listFiles();
      // listFiles() returns null when the directory is missing or unreadable, which leaves the
      // tree untouched.
      if( files != null ) {
        // Name order puts the zero-padded article files first in ascending number, e.g. 000009.xml
        // before 000010.xml, and group.xml after them.
        Arrays.sort( files );
        MessageHeader header;
        Message message;
        for( int i = 0; i < files.length; i++ ) {
          dialog.setText( "Reading message " + (i + 1) + " of " + files.length + "." );
          Document doc = XMLSerializer.readDocument( files[ i ] );
          header = null;
          message = null;
          String rootElementName = doc.getRootElement().getName();
          if( rootElementName.equals( Newsgroup.XML_TAG ) ) {
            Newsgroup ng = XMLFactory.getNewsgroup( doc );
            newsgroup.transpose( ng );
          } else {
            if( rootElementName.equals( Message.XML_TAG ) ) {
              message = XMLFactory.getMessage( doc );
              header = message.getHeader();
            } else if( rootElementName.equals( MessageHeader.XML_TAG ) ) {
              header = XMLFactory.getMessageHeader( doc );
            } else {
              EventLogger.getInstance().logError( "Cache file is not a Newsgroup, Message, or MessageHeader!" );
              // Skipping is required here: header would stay null and the references check below
              // would throw, aborting every remaining file.
              continue;
            }
            // The references value is split on whitespace into message ids. The Message is added
            // when the file held a body, otherwise just the header.
            if( header.containsHeader( "references" ) ) {
              String refChain = header.getValue( "references" );
              StringTokenizer st = new StringTokenizer( refChain );
              if( message != null ) {
                tree.addThreadChild( message, st );
              } else {
                tree.addThreadChild( header, st );
              }
            } else {
              if( message != null ) {
                tree.addChild( message );
              } else {
                tree.addChild( header );
              }
            }
          }
        }
      }
    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + " during BackgroundCacheReader.run()..." );
    }
    finish(dialog);
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundCacheReader[directory=" );
    buffer.append( directory );
    buffer.append( ", tree=" );
    buffer.append( tree );
    buffer.append( ", dialog=" );
    buffer.append( dialog );
    buffer.append( "]" );
    return buffer.toString();
  }

}

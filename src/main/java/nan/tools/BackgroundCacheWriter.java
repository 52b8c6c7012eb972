package nan.tools;

import java.io.File;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import nan.NaN;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.MessageTree;
import nan.model.Newsgroup;
import nan.model.XMLSerializable;

public class BackgroundCacheWriter extends AbstractBackgroundTask {

  private Newsgroup newsgroup;
  private MessageTree tree;


  public BackgroundCacheWriter( Newsgroup newsgroup, MessageTree tree ) {
    this.newsgroup = newsgroup;
    this.tree = tree;
  }


  public static File getCacheDirectory( Newsgroup group ) {
    // Each newsgroup gets its own directory, named after the group, under the cache directory.
    return XMLSerializer.getFilePath( NaN.CACHE_DIRECTORY, group.getName() );
  }


  /**
   * The file name comes from X-Article-Number padded with zeros to at least six characters: "42"
   * gives 000042.xml. "1234567" stays 1234567.xml. Padding keeps the reader's name sort numeric up
   * to 999999.
   */
  public static File getCacheFile( Newsgroup group, MessageHeader header ) {
    File parent = getCacheDirectory( group );
    String str = header.getValue( "X-Article-Number" );
    for( ; str.length() < 6; str = "0" + str ) {
      // keep adding a 0 to the beginning until the length is >= 6
      ; 
    }
    return new File( parent.getAbsolutePath() + File.separator + str + ".xml" );
  }


  public static File getGroupFile( Newsgroup group ) {
    File parent = BackgroundCacheWriter.getCacheDirectory( group );
    return new File( parent.getAbsolutePath() + File.separator + "group.xml" );
  }


  /**
   * The name comes from the header even when a full Message is written, so a Message replaces the
   * header-only file for the same article number.
   */
  public static void writeCacheFile( Newsgroup group, XMLSerializable object, MessageHeader header ) {
    File file = BackgroundCacheWriter.getCacheFile( group, header );
    XMLSerializer.write( object.toXML(), file );
  }


  /**
   * Writes all message headers and message bodies of the Newsgroup
   * to the disk in an XML format. Each XML message header and Message
   * body is stored as its one file, containing only that objects header
   * or body and no children.
   *
   * The cache folder contents look like this:
   *    cache
   *    |_ group.xml
   *    |_ 000000.xml
   *    |_ 000001.xml
   *    |_ 000002.xml
   */
  public void run() {
    try {
      File directory = getCacheDirectory( newsgroup );
      if( directory.exists() == false ) {
        // mkdir creates only the last level, so the parent path must already exist.
        directory.mkdir();
      }
      File file = getGroupFile( newsgroup );
      // group.xml is written before any message file.
      XMLSerializer.write( newsgroup.toXML(), file );
      Object obj;
      MessageHeader header;
      Enumeration e = tree.preorderTraversal();
      while( e.hasMoreElements() ) {
        // Preorder traversal; nodes with a null user object are skipped.
        obj = ( ( DefaultMutableTreeNode ) e.nextElement() ).getUserObject();
        if( obj != null ) {
          header = null;
          if( obj instanceof MessageHeader ) {
            header = ( MessageHeader ) obj;
          } else if( obj instanceof Message ) {
            header = ( ( Message ) obj ).getHeader();
          } else {
            EventLogger.getInstance().logError( "User object is not of type Message or MessageHeader in BackgroundCacheWriter.run()..." );
            // Such a node has no file name, so it is skipped and the others are still written.
            continue;
          }
          writeCacheFile( newsgroup, (XMLSerializable) obj, header );
        }
      }
    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + "during BackgroundCacheWriter.run()..." );
    }
    finished = true;
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundCacheWriter[newsgroup=" );
    buffer.append( newsgroup );
    buffer.append( ", tree=" );
    buffer.append( tree );
    buffer.append( "]" );
    return buffer.toString();
  }

}

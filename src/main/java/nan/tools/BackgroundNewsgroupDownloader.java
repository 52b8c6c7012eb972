package nan.tools;

import java.util.StringTokenizer;

import nan.exception.nntp.InvalidArticleException;
import nan.model.MessageHeader;
import nan.model.MessageTree;
import nan.model.Newsgroup;
import nan.nntp.NNTPClient;
import nan.view.WaitDialog;

/**
 * Runnable which downloads the headers of the newest articles of a Newsgroup into a
 * <code>MessageTree</code>, threaded by their references.
 */
public class BackgroundNewsgroupDownloader extends AbstractBackgroundTask {

  private NNTPClient client;
  private WaitDialog dialog;
  private Newsgroup newsgroup;
  private MessageTree tree;


  /**
   * @param client an implementation of an NNTPClient to download with.
   * @param dialog the WaitDialog which the user is presented with during execution.
   * @param newsgroup the Newsgroup whose headers are downloaded; its message count limits them.
   * @param tree the MessageTree the headers are put into.
   */
  public BackgroundNewsgroupDownloader( NNTPClient client, WaitDialog dialog, Newsgroup newsgroup, MessageTree tree ) {
    this.client = client;
    this.dialog = dialog;
    this.newsgroup = newsgroup;
    this.tree = tree;
  }


  public void run() {
    try {
      client.selectNewsgroup( newsgroup );
      int first = newsgroup.getFirstArticle();
      int last = newsgroup.getLastArticle();
      // Only the newest getMessages() articles are fetched; ALL_MESSAGES (0) fetches them all.
      if( newsgroup.getMessages() != Newsgroup.ALL_MESSAGES ) {
        first = Math.max( first, last - newsgroup.getMessages() + 1 );
      }
      for( int i = first; i <= last; i++ ) {
        dialog.setText( "Downloading header " + ( i - first + 1 ) + " of " + ( last - first + 1 ) + "." );
        try {
          MessageHeader header = client.getHeader( i );
          if( header.containsHeader( "references" ) ) {
            tree.addThreadChild( header, new StringTokenizer( header.getValue( "references" ) ) );
          } else {
            tree.addChild( header );
          }
        } catch( InvalidArticleException iae ) {
          EventLogger.getInstance().logMessage( "Article " + i + " of " + newsgroup + " is gone in BackgroundNewsgroupDownloader.run()..." );
        }
      }
      // Later refreshes fetch only the articles after this one.
      newsgroup.setNextArticle( last + 1 );
    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + " during BackgroundNewsgroupDownloader.run()..." );
    }
    finish( dialog );
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundNewsgroupDownloader[client=" );
    buffer.append( client );
    buffer.append( ", newsgroup=" );
    buffer.append( newsgroup );
    buffer.append( ", tree=" );
    buffer.append( tree );
    buffer.append( ", dialog=" );
    buffer.append( dialog );
    buffer.append( "]" );
    return buffer.toString();
  }

}

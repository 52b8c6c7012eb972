package nan.tools;

import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.MessageTree;
import nan.model.Newsgroup;
import nan.nntp.NNTPClient;
import nan.view.View;
import nan.view.WaitDialog;

/**
 * Runnable which downloads all of the full messages from
 * the <code>MessageTree</code> of a Newsgroup.
 */
public class BackgroundCacheDownloader extends AbstractBackgroundTask {

  private View waiter;
  private Newsgroup newsgroup;
  private NNTPClient client;
  private WaitDialog dialog;


  /**
   * Initializes the downloader with a View.
   *
   * @param waiter the View which spawned the <code>BackgroundCacheDownloader</code> thread.
   * @param newsgroup the Newsgroup to download all messages for.
   * @param client an implementation of an NNTPClient to use throughout the download process.
   * @param dialog the WaitDialog which the user is presented with during execution.
   */
  public BackgroundCacheDownloader( View waiter, Newsgroup newsgroup, NNTPClient client, WaitDialog dialog ) {
    this.waiter = waiter;
    this.newsgroup = newsgroup;
    this.client = client;
    this.dialog = dialog;
  }


  public void run() {
    try {
      MessageTree messageTree = newsgroup.getCache();
      MessageTree newMessageTree = new MessageTree();
      Message message;
      MessageHeader header;
      String messageId;
      String refs;
      DefaultMutableTreeNode node;
      // Preorder visits each parent before its children. Nodes without a user object are skipped.
      Enumeration e = messageTree.preorderTraversal();
      Object obj;
      int i = 0;
      while( e.hasMoreElements() ) {
        node = ( DefaultMutableTreeNode ) e.nextElement();
        obj = node.getUserObject();
        header = null;
        message = null;
        if( obj != null ) {
          // The counter starts at 0, so the first message is shown as "Downloading message 0".
          dialog.setText( "Downloading message " + (i++) );
          if( obj instanceof MessageHeader ) {
            header = ( MessageHeader ) obj;
            messageId = header.getValue( "message-id" );
            // Header-only nodes are fetched in full by message-id. Nodes already holding a Message
            // are reused without a server call.
            message = client.getMessage( messageId, header );
          } else if( obj instanceof Message ) {
            message = ( Message ) obj;
            header = message.getHeader();
          } else {
            EventLogger.getInstance().logError( "MessageTree node is neither Message nor MessageHeader in BackgroundCacheDownloader.run()..." );
          }
          // Messages with a references header are threaded using its whitespace-separated ids; the
          // others are added with addChild.
          if( header.containsHeader( "references" ) ) {
            refs = header.getValue( "references" );
            newMessageTree.addThreadChild( message, new StringTokenizer( refs ) );
          } else {
            newMessageTree.addChild( message );
          }
        }
      }
      // The rebuilt tree is transposed into the newsgroup's cache tree, which is then written to
      // disk on a separate thread registered with the view.
      messageTree.transpose( newMessageTree );

      BackgroundCacheWriter writerThread = new BackgroundCacheWriter( newsgroup, messageTree );
      writerThread.start();
      waiter.addBackgroundThread( writerThread );

    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + " in BackgroundCacheDownloader.run()..." );
    }

    finish(dialog);
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundCacheDownloader[waiter=" );
    buffer.append( waiter );
    buffer.append( ", newsgroup=" );
    buffer.append( newsgroup );
    buffer.append( ", client=" );
    buffer.append( client );
    buffer.append( ", wait dialog=" );
    buffer.append( dialog );
    buffer.append( "]" );
    return buffer.toString();
  }

}

package nan.tools;

import nan.model.NewsgroupList;
import nan.nntp.NNTPClient;
import nan.view.WaitDialog;

/**
 * Runnable which downloads the list of all newsgroups of the news server.
 */
public class BackgroundNewsgroupListDownloader extends AbstractBackgroundTask {

  private WaitDialog dialog;
  private NNTPClient client;
  private NewsgroupList newsgroups = new NewsgroupList();


  /**
   * @param dialog the WaitDialog which the user is presented with during execution.
   * @param client an implementation of an NNTPClient to download with.
   */
  public BackgroundNewsgroupListDownloader( WaitDialog dialog, NNTPClient client ) {
    this.dialog = dialog;
    this.client = client;
  }


  /**
   * The newsgroups that were downloaded.
   *
   * @return the newsgroup list, empty when the download failed.
   */
  public NewsgroupList getNewsgroupList() {
    return newsgroups;
  }


  public void run() {
    NewsgroupList list = null;
    try {
      // The client hides the dialog itself once the list is read.
      list = client.getNewsgroupList();
      newsgroups = list;
    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + " during BackgroundNewsgroupListDownloader.run()..." );
    }
    if( list == null ) {
      while( dialog.isVisible() == false ) {
        try { Thread.sleep( 50 ); } catch( InterruptedException ie ) { }
      }
    }
    finished = true;
    // The caller may have shown the dialog again before it saw finished; WaitDialog hides it on the
    // event thread, after it is shown.
    dialog.setVisible( false );
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundNewsgroupListDownloader[client=" );
    buffer.append( client );
    buffer.append( ", newsgroups=" );
    buffer.append( newsgroups );
    buffer.append( ", dialog=" );
    buffer.append( dialog );
    buffer.append( "]" );
    return buffer.toString();
  }

}

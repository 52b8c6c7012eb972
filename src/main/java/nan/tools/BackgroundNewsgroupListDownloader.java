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
    try {
      newsgroups = client.getNewsgroupList();
    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + " during BackgroundNewsgroupListDownloader.run()..." );
    }
    // The client hides the dialog once the list is read; the caller shows it again until finished.
    finish( dialog );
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

package nan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import nan.TestSupport;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;
import nan.nntp.NNTPClientImpl;
import nan.view.WaitDialog;

import org.junit.Test;

/**
 * Refresh in the Newsgroups dialog downloads the server's group list, sorted by name, behind
 * a wait dialog that is hidden at the end, also when the client is not connected.
 */
public class NewsgroupListDownloadTest {

  /** Downloads as NewsgroupDialog.refreshAction does: the wait dialog is shown until the task is finished. */
  private static NewsgroupList download( NNTPClientImpl client ) throws Exception {
    WaitDialog dialog = new WaitDialog( null );
    client.setWaitDialog( dialog );
    BackgroundNewsgroupListDownloader downloader = new BackgroundNewsgroupListDownloader( dialog, client );
    downloader.start();
    try {
      TestSupport.display( downloader, dialog );
    } finally {
      client.setWaitDialog( null );
    }
    return downloader.getNewsgroupList();
  }


  @Test
  public void serverGroupsAreListedSortedByName() throws Exception {
    NNTPClientImpl client = TestSupport.connect();
    try {
      NewsgroupList groups = download( client );
      assertTrue( groups.contains( new Newsgroup( TestSupport.GROUP, true, 0 ) ) );
      for( int i = 1; i < groups.getSize(); i++ ) {
        assertTrue( groups.get( i - 1 ) + " before " + groups.get( i ), groups.get( i - 1 ).getName().compareTo( groups.get( i ).getName() ) < 0 );
      }
    } finally {
      client.disconnect();
    }
  }


  @Test
  public void unconnectedClientGivesAnEmptyList() throws Exception {
    assertEquals( 0, download( new NNTPClientImpl() ).getSize() );
  }

}

/*
 * Exercises group download against a live server. BackgroundNewsgroupDownloader fills a
 * MessageTree behind a WaitDialog, BackgroundCacheWriter stores it, and BackgroundCacheReader
 * rebuilds an equal tree and next-article counter from the cache directory. A second test first
 * empties the cache with BackgroundDirectoryDeleter. It then posts three articles and cancels the
 * middle one before downloading, so the downloader must step over a number the server no longer
 * serves. Each test gets a fresh client and the group's cache folder, and tearDown releases both.
 */
package nan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.MessageDigest;
import java.util.Base64;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import nan.TestSupport;
import nan.exception.nntp.InvalidArticleException;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.MessageTree;
import nan.model.Newsgroup;
import nan.nntp.NNTPClientImpl;
import nan.view.WaitDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A group's newest articles are downloaded, threaded by References, written to the
 * cache and read back from it; Set Messages to Cache clears the cache and downloads again, skipping
 * an article the server no longer has.
 */
public class NewsgroupDownloadTest {

  private NNTPClientImpl client;
  private File cache;


  @Before
  public void setUp() {
    client = TestSupport.connect();
    // Kept in a field so the deleter test can seed this folder and then check that it is gone.
    cache = TestSupport.clean( "cache" + File.separator + TestSupport.GROUP );
  }


  @After
  public void tearDown() {
    client.disconnect();
    // An empty cache folder left behind would be read instead of downloading.
    TestSupport.clean( "cache" + File.separator + TestSupport.GROUP ).delete();
  }


  /** Downloads the group's newest articles into a tree, behind a wait dialog. */
  private MessageTree download( Newsgroup group ) throws Exception {
    MessageTree tree = new MessageTree();
    WaitDialog dialog = new WaitDialog( null );
    BackgroundNewsgroupDownloader downloader = new BackgroundNewsgroupDownloader( client, dialog, group, tree );
    // The downloader runs on its own thread; the tree is read only after TestSupport.display has
    // handled the task and its dialog.
    downloader.start();
    TestSupport.display( downloader, dialog );
    return tree;
  }


  /** The tree's Message-IDs, each followed by its children in brackets. */
  private static String shape( TreeNode node ) {
    // The root has no user object and adds an empty string. Other nodes hold either a Message or a
    // bare MessageHeader, and both yield the Message-ID.
    Object object = ( ( DefaultMutableTreeNode ) node ).getUserObject();
    String text = "";
    if( object != null ) {
      text = ( object instanceof Message ? ( ( Message ) object ).getHeader() : ( MessageHeader ) object ).getValue( "message-id" );
    }
    for( int i = 0; i < node.getChildCount(); i++ ) {
      // Example: a root with article A whose only child is B gives [A[B]].
      text += "[" + shape( node.getChildAt( i ) ) + "]";
    }
    return text;
  }


  @Test
  public void newestArticlesAreThreadedCachedAndReadBack() throws Exception {
    Newsgroup group = new Newsgroup( TestSupport.GROUP, true, 2 );
    String[] ids = new String[ 2 ];
    ids[ 0 ] = TestSupport.post( client, TestSupport.GROUP, "parent", null );
    // The reply carries the parent's Message-ID as its reference, which is what threads it under
    // the parent.
    ids[ 1 ] = TestSupport.post( client, TestSupport.GROUP, "Re: parent", ids[ 0 ] );
    MessageTree tree = download( group );
    assertEquals( "[" + ids[ 0 ] + "[" + ids[ 1 ] + "]]", shape( tree.getRoot() ) );
    // After the download, the group's next-article counter must sit one past its last article.
    assertEquals( group.getLastArticle() + 1, group.getNextArticle() );

    BackgroundCacheWriter writer = new BackgroundCacheWriter( group, tree );
    writer.start();
    // The cache must be fully written before it is read back.
    TestSupport.await( writer );
    Newsgroup restored = new Newsgroup( TestSupport.GROUP, true, 2 );
    MessageTree cached = new MessageTree();
    WaitDialog dialog = new WaitDialog( null );
    // A new Newsgroup built with the same arguments resolves to the same cache directory, so the
    // reader sees what the writer stored.
    BackgroundCacheReader reader = new BackgroundCacheReader( BackgroundCacheWriter.getCacheDirectory( restored ), restored, cached, dialog );
    reader.start();
    TestSupport.display( reader, dialog );
    assertEquals( shape( tree.getRoot() ), shape( cached.getRoot() ) );
    // The counter must survive the round trip through the cache, not only the tree shape.
    assertEquals( group.getNextArticle(), restored.getNextArticle() );
  }


  @Test
  public void cacheIsClearedAndAGoneArticleSkipped() throws Exception {
    // An empty article file, so the folder has contents when the deleter runs.
    assertTrue( new File( cache, "000001.xml" ).createNewFile() );
    BackgroundDirectoryDeleter deleter = new BackgroundDirectoryDeleter( cache );
    deleter.start();
    TestSupport.await( deleter );
    // The deleter removes the folder itself, not just its contents.
    assertFalse( cache.exists() );

    // The middle one of three articles is cancelled, with a Cancel-Lock so that INN obeys.
    Newsgroup group = new Newsgroup( TestSupport.GROUP, true, 3 );
    String[] ids = new String[ 2 ];
    ids[ 0 ] = TestSupport.post( client, TestSupport.GROUP, "kept", null );
    // Posted between the other two so that its article number falls inside the downloaded range.
    String gone = cancellable( "cancelled" );
    ids[ 1 ] = TestSupport.post( client, TestSupport.GROUP, "Re: kept", ids[ 0 ] );
    cancel( gone );
    MessageTree tree = download( group );
    // Same shape as with no cancelled article: the missing number is skipped and threading is
    // unaffected.
    assertEquals( "[" + ids[ 0 ] + "[" + ids[ 1 ] + "]]", shape( tree.getRoot() ) );
    assertEquals( group.getLastArticle() + 1, group.getNextArticle() );
  }


  /**
   * Key used on both sides of the cancel: its SHA-1 digest is the Cancel-Lock of the article, and
   * the cancel message presents the key itself as the Cancel-Key.
   */
  private static final String KEY = "bmFuLXRlc3Qta2V5";


  private String cancellable( String subject ) throws Exception {
    MessageHeader header = TestSupport.header( TestSupport.GROUP, subject, null );
    // SHA-1 over the key's ASCII bytes, base64-encoded below; the server hashes the Cancel-Key
    // value the same way and compares the result with this lock.
    byte[] lock = MessageDigest.getInstance( "SHA-1" ).digest( KEY.getBytes( "US-ASCII" ) );
    header.addHeader( "Cancel-Lock", "sha1:" + Base64.getEncoder().encodeToString( lock ) );
    assertTrue( client.post( new Message( header, "to be cancelled\n" ) ) );
    // The returned Message-ID is what cancel later targets.
    return header.getValue( "message-id" );
  }


  private void cancel( String id ) throws Exception {
    MessageHeader header = TestSupport.header( TestSupport.GROUP, "cmsg cancel " + id, null );
    // The Control header makes this a cancel control message rather than an ordinary article.
    header.addHeader( "Control", "cancel " + id );
    header.addHeader( "Cancel-Key", "sha1:" + KEY );
    assertTrue( client.post( new Message( header, "cancel\n" ) ) );
    // The cancel may take effect after the POST returns, so this polls until getHeader throws
    // InvalidArticleException; a download started earlier could still find the article.
    TestSupport.waitUntil( () -> {
      try {
        client.getHeader( id );
        return false;
      } catch( InvalidArticleException gone ) {
        return true;
      }
    } );
  }

}

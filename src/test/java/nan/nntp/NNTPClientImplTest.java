package nan.nntp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

import nan.TestSupport;
import nan.exception.nntp.InvalidArticleException;
import nan.exception.nntp.NNTPConnectException;
import nan.exception.nntp.UnconnectedException;
import nan.model.Attachment;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client's rules that reading and posting rest on: an article with an attachment
 * posted and read back whole, refusals and missing articles reported as such, and NEWGROUPS.
 */
public class NNTPClientImplTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private NNTPClientImpl client;


  @Before
  public void connect() {
    client = TestSupport.connect();
  }


  @After
  public void disconnect() {
    client.disconnect();
  }


  private static void assertUnconnected( Runnable call ) {
    try {
      call.run();
      fail( "no UnconnectedException" );
    } catch( UnconnectedException expected ) {
      // refused, as it should be
    }
  }


  private static void assertMissing( Runnable call ) {
    try {
      call.run();
      fail( "no InvalidArticleException" );
    } catch( InvalidArticleException expected ) {
      // refused, as it should be
    }
  }


  /**
   * A server on a free port for one connection: it sends the first reply at once and each other
   * after reading a command, then closes.
   */
  private static int serve( String... replies ) throws Exception {
    ServerSocket server = new ServerSocket( 0 );
    new Thread( () -> {
      try( ServerSocket listening = server; Socket socket = listening.accept() ) {
        BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream(), StandardCharsets.US_ASCII ) );
        OutputStream out = socket.getOutputStream();
        for( int i = 0; i < replies.length; i++ ) {
          if( i > 0 ) {
            in.readLine();
          }
          out.write( ( replies[ i ] + "\r\n" ).getBytes( StandardCharsets.US_ASCII ) );
          out.flush();
        }
      } catch( Exception e ) {
        e.printStackTrace();
      }
    } ).start();
    return server.getLocalPort();
  }


  /** What is posted, dotted lines and attachment included, is read back. */
  @Test
  public void postedArticleWithAttachmentIsReadBack() throws Exception {
    byte[] data = new byte[ 59 ];
    for( int i = 0; i < data.length; i++ ) {
      data[ i ] = ( byte ) ( i * 37 );
    }
    File file = folder.newFile( "dots.bin" );
    Files.write( file.toPath(), data );
    Attachment attachment = Attachment.encode( file );
    // 14 bytes on the last line: its length character is '.', which must be dot-stuffed.
    assertTrue( attachment.getData().split( "\n" )[ 1 ].startsWith( "." ) );

    // Cross-posted: Xref lists local.test2, whose name begins with local.test, first.
    MessageHeader header = TestSupport.header( "local.test2," + TestSupport.GROUP, "Re: attachment", "<parent-" + UUID.randomUUID() + "@nan.example>" );
    Message message = new Message( header, "first line\n.dotted line\n.\nlast line\n" );
    message.addAttachment( attachment );
    assertTrue( client.post( message ) );

    Newsgroup group = new Newsgroup( TestSupport.GROUP, true, 0 );
    assertTrue( client.selectNewsgroup( group ) );
    Message read = client.getMessage( header.getValue( "message-id" ) );
    assertEquals( "" + group.getLastArticle(), read.getHeader().getValue( "X-Article-Number" ) );
    String[] names = { "From", "Subject", "Newsgroups", "References" };
    for( int i = 0; i < names.length; i++ ) {
      assertEquals( header.getValue( names[ i ] ), read.getHeader().getValue( names[ i ] ) );
    }
    assertTrue( read.getBody(), read.getBody().startsWith( "first line\n.dotted line\n.\nlast line\n" ) );
    assertEquals( 1, read.getAttachmentCount() );
    assertEquals( "dots.bin", read.getAttachment( 0 ).getName() );
    assertArrayEquals( data, read.getAttachment( 0 ).decode() );
  }


  /** Missing articles, unknown groups, refused posts and a lost connection are reported as such. */
  @Test
  public void refusalsAreReported() {
    Newsgroup group = new Newsgroup( TestSupport.GROUP, true, 0 );
    assertTrue( client.selectNewsgroup( group ) );
    assertMissing( () -> client.getHeader( group.getLastArticle() + 1000 ) );
    assertMissing( () -> client.getHeader( "<missing-" + UUID.randomUUID() + "@nan.example>" ) );
    assertFalse( client.selectNewsgroup( new Newsgroup( "local.no-such-group", true, 0 ) ) );
    Message unwanted = new Message( TestSupport.header( "local.no-such-group", "unwanted", null ), "body\n" );
    assertFalse( client.post( unwanted ) );
    // The refusals left no reply unread: the connection still works.
    TestSupport.post( client, TestSupport.GROUP, "after refusals", null );

    client.disconnect();
    assertUnconnected( () -> client.getNewsgroupList() );
    assertUnconnected( () -> client.selectNewsgroup( group ) );
    assertUnconnected( () -> client.getHeader( 1 ) );
    assertUnconnected( () -> client.getMessage( "<any@nan.example>" ) );
    assertUnconnected( () -> client.getNewsgroupsSince( new Date() ) );
    assertUnconnected( () -> client.post( unwanted ) );
  }


  /** A server that closes before its greeting leaves the client unconnected; an empty header value is read. */
  @Test
  public void closedGreetingAndEmptyHeaderValue() throws Exception {
    NNTPClientImpl other = new NNTPClientImpl();
    try {
      other.connect( "localhost", serve() );
      fail( "no NNTPConnectException" );
    } catch( NNTPConnectException expected ) {
      assertFalse( other.isConnected() );
    }
    other.connect( "localhost", serve( "200 ready", "221 1 <empty@nan.example> head\r\nSubject:\r\nFrom: Tester <tester@nan.example>\r\n." ) );
    MessageHeader header = other.getHeader( 1 );
    assertEquals( "", header.getValue( "subject" ) );
    assertEquals( "Tester <tester@nan.example>", header.getValue( "from" ) );
  }


  /** NEWGROUPS lists the groups created after the date, and none for a later date. */
  @Test
  public void newGroupsSinceADate() {
    NewsgroupList created = client.getNewsgroupsSince( new Date( 0 ) );
    assertTrue( created.contains( new Newsgroup( "local.test2", true, 0 ) ) );
    assertTrue( created.contains( new Newsgroup( "local.empty", true, 0 ) ) );
    assertEquals( 0, client.getNewsgroupsSince( new Date( System.currentTimeMillis() + 10 * 60 * 1000 ) ).getSize() );
  }

}

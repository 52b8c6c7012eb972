package nan.nntp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import nan.TestSupport;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;

import org.junit.Test;

/**
 * nan.nntp.TestCases runs NNTPClientImpl.test() against the local news server, with
 * assertions on, to its end.
 */
public class TestCasesTest {

  @Test
  public void testCasesRunToTheirEnd() throws Exception {
    assertTrue( "assertions must be on", NNTPClientImpl.class.desiredAssertionStatus() );
    // test() reads articles only from a last group holding two or more.
    NNTPClientImpl client = TestSupport.connect();
    try {
      NewsgroupList groups = client.getNewsgroupList();
      Newsgroup last = groups.get( groups.getSize() - 1 );
      assertTrue( client.selectNewsgroup( last ) );
      for( int i = 0; i < 2 && last.getLastArticle() <= last.getFirstArticle(); i++ ) {
        TestSupport.post( client, last.getName(), "for TestCases", null );
        assertTrue( client.selectNewsgroup( last ) );
      }
      assertTrue( last.getLastArticle() > last.getFirstArticle() );
    } finally {
      client.disconnect();
    }

    String printed = run( TestCases.class );
    assertTrue( printed, printed.contains( "disconnecting from the server" ) && printed.contains( "end of test cases" ) );

    // Without -ea the checks do nothing, but the calls inside them still run: the group is selected.
    URLClassLoader loader = new URLClassLoader( new URL[] { TestCases.class.getProtectionDomain().getCodeSource().getLocation() }, ClassLoader.getPlatformClassLoader() );
    loader.setDefaultAssertionStatus( false );
    printed = run( loader.loadClass( TestCases.class.getName() ) );
    assertTrue( printed, printed.contains( "retrieving the body of message with id" ) && printed.contains( "disconnecting from the server" ) );
  }


  /** Runs the main method of the class and returns what it printed. */
  private static String run( Class testCases ) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut( new PrintStream( printed, true ) );
    try {
      testCases.getMethod( "main", String[].class ).invoke( null, ( Object ) new String[ 0 ] );
    } finally {
      System.setOut( out );
    }
    return printed.toString();
  }

}

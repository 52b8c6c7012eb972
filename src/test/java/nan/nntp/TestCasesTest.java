package nan.nntp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import nan.TestSupport;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;

import org.junit.Test;

/**
 * Job 23: nan.nntp.TestCases runs NNTPClientImpl.test() against the local news server, with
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

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut( new PrintStream( printed, true ) );
    try {
      TestCases.main( new String[ 0 ] );
    } finally {
      System.setOut( out );
    }
    assertTrue( printed.toString(), printed.toString().contains( "end of test cases" ) );
  }

}

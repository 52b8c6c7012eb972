/*
 * Checks that NNTPDateFormat.parseDate turns Date header values in several layouts into the right
 * instant and rejects malformed ones with BadDateFormatException. It also checks that
 * toSinceDateString writes a NEWGROUPS date in GMT whatever the JVM's default zone is. The last
 * test posts an article to a news server reached through TestSupport, then checks that its Date
 * header parses to within minutes of now and renders as text in DateTableCellRenderer.
 */
package nan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JTable;

import nan.TestSupport;
import nan.exception.BadDateFormatException;
import nan.model.MessageHeader;
import nan.model.Newsgroup;
import nan.nntp.NNTPClientImpl;
import nan.view.DateTableCellRenderer;

import org.junit.Test;

/**
 * The Date header of articles, in the forms servers and posters write, is read for
 * the message tree, and NEWGROUPS gets its date in GMT.
 */
public class NNTPDateFormatTest {

  private static void assertParses( String expected, String header ) {
    // The header is the assertion message, so a failure names the input that parsed wrong;
    // expected is an ISO-8601 instant in UTC.
    assertEquals( header, Date.from( Instant.parse( expected ) ), NNTPDateFormat.parseDate( header ) );
  }


  private static void assertBad( String header ) {
    try {
      NNTPDateFormat.parseDate( header );
      // Reached only when parseDate returned without throwing, so an input that parses counts as a
      // failure.
      fail( "parsed " + header );
    } catch( BadDateFormatException expected ) {
      // refused, as it should be
    }
  }


  @Test
  public void dateHeadersParseToTheirInstant() {
    assertParses( "2026-12-18T00:40:56Z", "Fri, 18 Dec 2026 00:40:56 -0000 (UTC)" );
    // +0100 is one hour ahead of UTC, so 00:40:56 local time is 23:40:56 on the previous day in
    // UTC.
    assertParses( "2026-12-17T23:40:56Z", "18 Dec 2026 00:40:56 +0100" );
    // A two-digit year: 26 must come out as 2026.
    assertParses( "2026-12-18T00:40:56Z", "Fri, 18 Dec 26 00:40:56 GMT" );
    // EST is five hours behind UTC, so 00:40:56 EST is 05:40:56Z.
    assertParses( "2026-12-18T05:40:56Z", "Fri, 18 Dec 2026 00:40:56 EST" );
    // Full weekday name, dashes and a two-digit year: 82 is read as 1982, and 16:14:55 EST plus
    // five hours gives 21:14:55Z.
    assertParses( "1982-11-19T21:14:55Z", "Friday, 19-Nov-82 16:14:55 EST" );
    assertBad( null );
    assertBad( "" );
    assertBad( "yesterday at noon" );
    // Day 32 does not exist, so the parse must reject it rather than roll over into January.
    assertBad( "Fri, 32 Dec 2026 00:40:56 GMT" );
  }


  @Test
  public void sinceDateIsInGmtWhateverTheDefaultZone() {
    // Saved so the finally block can restore it, because the default zone is JVM-wide and later
    // tests would see the change.
    TimeZone zone = TimeZone.getDefault();
    try {
      TimeZone.setDefault( TimeZone.getTimeZone( "America/Los_Angeles" ) );
      // The layout is yyMMdd HHmmss followed by GMT; with the Los Angeles default zone (UTC-8) the
      // same instant would read 261217 164056.
      assertEquals( "261218 004056 GMT", NNTPDateFormat.toSinceDateString( Date.from( Instant.parse( "2026-12-18T00:40:56Z" ) ) ) );
    } finally {
      TimeZone.setDefault( zone );
    }
  }


  @Test
  public void dateOfARealArticleIsShown() throws Exception {
    NNTPClientImpl client = TestSupport.connect();
    try {
      String id = TestSupport.post( client, TestSupport.GROUP, "date test", null );
      assertTrue( client.selectNewsgroup( new Newsgroup( TestSupport.GROUP, true, 0 ) ) );
      MessageHeader header = client.getHeader( id );
      // Age is the gap between now and the Date the server stored; the ten-minute bound in either
      // direction allows for clock skew between this machine and the server.
      long age = System.currentTimeMillis() - NNTPDateFormat.parseDate( header.getValue( "date" ) ).getTime();
      assertTrue( header.getValue( "date" ), Math.abs( age ) < 10 * 60 * 1000 );
      // The whole MessageHeader is passed as the cell value, and the renderer must produce
      // non-empty label text from it.
      JLabel cell = ( JLabel ) new DateTableCellRenderer().getTableCellRendererComponent( new JTable( 1, 1 ), header, false, false, 0, 0 );
      assertFalse( cell.getText().isEmpty() );
    } finally {
      client.disconnect();
    }
  }

}

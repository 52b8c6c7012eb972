/*
 * Points the log at a temporary file, logs one line at each of three levels, then has eight
 * threads log 200 messages each at the same time. After close() one more error is logged, and the
 * line count proves it was dropped. Every line must match LINE and carry a time from this run. The
 * first three lines are compared in order, and the 1600 threaded ones as a set, since threads
 * interleave. A second open() must append one line, and the finally block reopens the usual log
 * file.
 */
package nan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Errors, warnings and messages land in the log file, one time-stamped line each with its
 * level, also when several threads log at once; nothing is written after close(), and a new
 * open() of the same file appends.
 */
public class EventLoggerTest {

  /**
   * Group 1 is the timestamp to the millisecond, group 2 the level and group 3 the text. matches()
   * requires the whole line to fit.
   */
  private static final Pattern LINE = Pattern.compile( "(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}) (ERROR|WARNING|MESSAGE): (.*)" );


  @Test
  public void eventsAreTimeStampedLines() throws Exception {
    File file = File.createTempFile( "nan-log", ".log" );
    EventLogger log = EventLogger.getInstance();
    try {
      // Rounded down to a whole second, so 1234567 ms becomes 1234000, which gives the lower bound
      // some slack.
      long start = System.currentTimeMillis() / 1000 * 1000;
      log.open( file );
      log.logError( "disk on fire" );
      log.logWarning( "disk warm" );
      log.logMessage( "disk fine" );
      List threads = new ArrayList();
      Set expected = new HashSet();
      for( int t = 0; t < 8; t++ ) {
        String name = "thread " + t;
        threads.add( new Thread( () -> {
          for( int i = 0; i < 200; i++ ) {
            log.logMessage( name + " line " + i );
          }
        } ) );
        for( int i = 0; i < 200; i++ ) {
          expected.add( "MESSAGE " + name + " line " + i );
        }
      }
      for( int t = 0; t < threads.size(); t++ ) {
        ( ( Thread ) threads.get( t ) ).start();
      }
      for( int t = 0; t < threads.size(); t++ ) {
        ( ( Thread ) threads.get( t ) ).join( 20000 );
      }
      log.close();
      // This must not reach the file: the count below is 3 + 1600 = 1603 without it.
      log.logError( "after close" );

      List lines = Files.readAllLines( file.toPath() );
      assertEquals( 3 + expected.size(), lines.size() );
      String[] first = { "ERROR disk on fire", "WARNING disk warm", "MESSAGE disk fine" };
      Set logged = new HashSet();
      for( int i = 0; i < lines.size(); i++ ) {
        Matcher matcher = LINE.matcher( ( String ) lines.get( i ) );
        assertTrue( ( String ) lines.get( i ), matcher.matches() );
        // Parsed in the default time zone, then compared with epoch milliseconds from the same
        // clock.
        long time = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" ).parse( matcher.group( 1 ) ).getTime();
        assertTrue( matcher.group( 1 ), time >= start && time <= System.currentTimeMillis() );
        String event = matcher.group( 2 ) + " " + matcher.group( 3 );
        if( i < first.length ) {
          assertEquals( first[ i ], event );
        } else {
          logged.add( event );
        }
      }
      assertEquals( expected, logged );

      log.open( file );
      log.logWarning( "second run" );
      log.close();
      lines = Files.readAllLines( file.toPath() );
      // One line more than before (1604) shows that reopening appended rather than truncated.
      assertEquals( 4 + expected.size(), lines.size() );
      assertTrue( ( ( String ) lines.get( lines.size() - 1 ) ).endsWith( " WARNING: second run" ) );
    } finally {
      // Points the logger back at the usual file under logs, so later logging does not go to the
      // deleted temporary file.
      log.open( XMLSerializer.getFilePath( "logs", EventLogger.getLogFileName() ) );
      file.delete();
    }
  }

}

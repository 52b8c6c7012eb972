package nan.tools;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nan.exception.BadDateFormatException;

/**
 * Converts between dates and the forms NNTP uses: the Date header of articles and the date
 * argument of NEWGROUPS and NEWNEWS.
 */
public class NNTPDateFormat {

  private static final TimeZone GMT = TimeZone.getTimeZone( "GMT" );

  /**
   * The forms of a Date header once the weekday and comments are gone. "yy" takes both two- and
   * four-digit years; "z" takes both zone names and numeric zones. Without a zone GMT is meant.
   */
  private static final String[] PATTERNS = {
    "d MMM yy HH:mm:ss z", "d MMM yy HH:mm z", "d MMM yy HH:mm:ss", "d MMM yy HH:mm", "MMM d HH:mm:ss yy"
  };


  private NNTPDateFormat() {
  }


  /**
   * The date argument of NEWGROUPS and NEWNEWS, e.g. "261218 004056 GMT".
   *
   * @param date the date to format.
   * @return the date as "yyMMdd HHmmss GMT", in GMT.
   */
  public static String toSinceDateString( Date date ) {
    SimpleDateFormat format = new SimpleDateFormat( "yyMMdd HHmmss 'GMT'", Locale.US );
    format.setTimeZone( GMT );
    return format.format( date );
  }


  /**
   * Parses the Date header of an article, e.g. "Fri, 18 Dec 2026 00:40:56 -0000 (UTC)".
   *
   * @param text the header value.
   * @return the date.
   * @throws BadDateFormatException when the text is no date of a known form.
   */
  public static Date parseDate( String text ) throws BadDateFormatException {
    if( text == null ) {
      throw new BadDateFormatException();
    }
    String date = text.replaceAll( "\\([^)]*\\)", " " ).trim();
    // Drop the weekday, and turn RFC 850's "18-Dec-26" into "18 Dec 26".
    date = date.replaceFirst( "^[A-Za-z]+,?\\s*", "" );
    date = date.replaceFirst( "^(\\d+)-([A-Za-z]+)-(\\d+)", "$1 $2 $3" );
    date = date.replaceAll( "\\s+", " " );
    for( int i = 0; i < PATTERNS.length; i++ ) {
      SimpleDateFormat format = new SimpleDateFormat( PATTERNS[ i ], Locale.US );
      format.setTimeZone( GMT );
      format.setLenient( false );
      ParsePosition position = new ParsePosition( 0 );
      Date result = format.parse( date, position );
      if( result != null && position.getIndex() == date.length() ) {
        return result;
      }
    }
    throw new BadDateFormatException();
  }


  /**
   * A short readable date and time, in the local time zone, e.g. "18 Dec 2026 01:40".
   *
   * @param date the date to format.
   * @return the date for display.
   */
  public static String toDisplayString( Date date ) {
    return new SimpleDateFormat( "d MMM yyyy HH:mm" ).format( date );
  }

}

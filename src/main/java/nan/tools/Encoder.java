package nan.tools;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

/**
 * Uuencodes and uudecodes the data lines of an attachment, without the "begin" and "end" lines.
 */
public class Encoder {

  /**
   * The number of bytes in a full line.
   */
  private static final int LINE_BYTES = 45;


  private Encoder() {
  }


  /**
   * One character for six bits; zero is a backquote, so that no line ends in a space.
   */
  private static char encode( int bits ) {
    return bits == 0 ? '`' : ( char ) ( bits + 32 );
  }


  /**
   * Six bits from one character; a space and a backquote are both zero.
   */
  private static int decode( char c ) {
    return ( c - 32 ) & 0x3F;
  }


  /**
   * Uuencodes bytes.
   *
   * @param data the bytes to encode.
   * @return the data lines, each ending in '\n', the last one of length zero ("`").
   */
  public static String uuencode( byte[] data ) {
    StringBuffer buffer = new StringBuffer();
    for( int start = 0; start < data.length; start += LINE_BYTES ) {
      int length = Math.min( LINE_BYTES, data.length - start );
      buffer.append( encode( length ) );
      for( int i = start; i < start + length; i += 3 ) {
        int b0 = data[ i ] & 0xFF;
        int b1 = i + 1 < start + length ? data[ i + 1 ] & 0xFF : 0;
        int b2 = i + 2 < start + length ? data[ i + 2 ] & 0xFF : 0;
        buffer.append( encode( b0 >> 2 ) );
        buffer.append( encode( ( ( b0 << 4 ) | ( b1 >> 4 ) ) & 0x3F ) );
        buffer.append( encode( ( ( b1 << 2 ) | ( b2 >> 6 ) ) & 0x3F ) );
        buffer.append( encode( b2 & 0x3F ) );
      }
      buffer.append( '\n' );
    }
    buffer.append( encode( 0 ) );
    buffer.append( '\n' );
    return buffer.toString();
  }


  /**
   * Uudecodes data lines. Characters cut from the end of a line count as zero.
   *
   * @param data the data lines, with or without a final newline.
   * @return the decoded bytes.
   */
  public static byte[] uudecode( String data ) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StringTokenizer lines = new StringTokenizer( data, "\r\n" );
    while( lines.hasMoreTokens() ) {
      String line = lines.nextToken();
      int length = decode( line.charAt( 0 ) );
      int[] bits = new int[ 4 ];
      for( int n = 0, i = 1; n < length; i += 4 ) {
        for( int j = 0; j < 4; j++ ) {
          bits[ j ] = i + j < line.length() ? decode( line.charAt( i + j ) ) : 0;
        }
        int[] bytes = { ( bits[ 0 ] << 2 ) | ( bits[ 1 ] >> 4 ), ( bits[ 1 ] << 4 ) | ( bits[ 2 ] >> 2 ), ( bits[ 2 ] << 6 ) | bits[ 3 ] };
        for( int j = 0; j < 3 && n < length; j++, n++ ) {
          out.write( bytes[ j ] & 0xFF );
        }
      }
    }
    return out.toByteArray();
  }

}

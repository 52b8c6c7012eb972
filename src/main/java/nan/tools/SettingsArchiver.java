package nan.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nan.NaN;

/**
 * Packs the settings directory into NaN.ARCHIVE_FILE and unpacks it again, so that the settings
 * can be kept on a remote server.
 */
public class SettingsArchiver {

  private SettingsArchiver() {
  }


  private static File getSettingsDirectory() {
    return new File( NaN.BASE_DIRECTORY, NaN.SETTINGS_DIRECTORY );
  }


  private static void copy( InputStream in, OutputStream out ) throws IOException {
    byte[] buffer = new byte[ 8192 ];
    int length;
    while( ( length = in.read( buffer ) ) > 0 ) {
      out.write( buffer, 0, length );
    }
  }


  /**
   * Zips the files of the settings directory into NaN.ARCHIVE_FILE.
   */
  public static void archive() {
    try {
      ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( NaN.ARCHIVE_FILE ) );
      File[] files = getSettingsDirectory().listFiles();
      for( int i = 0; files != null && i < files.length; i++ ) {
        if( files[ i ].isFile() ) {
          zip.putNextEntry( new ZipEntry( files[ i ].getName() ) );
          FileInputStream in = new FileInputStream( files[ i ] );
          copy( in, zip );
          in.close();
          zip.closeEntry();
        }
      }
      zip.close();
    } catch( IOException ioe ) {
      EventLogger.getInstance().logError( "IOException during SettingsArchiver.archive()..." );
    }
  }


  /**
   * Puts the files of NaN.ARCHIVE_FILE back into the settings directory.
   */
  public static void unarchive() {
    try {
      File directory = getSettingsDirectory();
      directory.mkdirs();
      ZipInputStream zip = new ZipInputStream( new FileInputStream( NaN.ARCHIVE_FILE ) );
      ZipEntry entry;
      while( ( entry = zip.getNextEntry() ) != null ) {
        // Only the file name is used, so every entry lands in the settings directory.
        FileOutputStream out = new FileOutputStream( new File( directory, new File( entry.getName() ).getName() ) );
        copy( zip, out );
        out.close();
      }
      zip.close();
    } catch( IOException ioe ) {
      EventLogger.getInstance().logError( "IOException during SettingsArchiver.unarchive()..." );
    }
  }

}

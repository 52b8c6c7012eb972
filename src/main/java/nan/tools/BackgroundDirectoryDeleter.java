/*
 * Background task that deletes a directory tree, emptying each subdirectory before deleting it and
 * deleting the top directory last.
 */
package nan.tools;

import java.io.File;

public class BackgroundDirectoryDeleter extends AbstractBackgroundTask {


  private File directory;


  public BackgroundDirectoryDeleter( File directory ) {
    this.directory = directory;
  }


  /**
   * Recurses depth-first because File.delete() fails on a non-empty directory. A file that cannot
   * be deleted is logged, and the rest are still tried.
   */
  private void deleteDirectory( File dir ) {
    File[] files = dir.listFiles();
    if( files != null ) {
      for( int i = 0; i < files.length; i++ ) {
        File file = files[ i ];
        if( file.isDirectory() ) {
          deleteDirectory( file );
        }
        if( !file.delete() ) {
          EventLogger.getInstance().logError( "Unable to delete file "+file+" in BackgroundDirectoryDeleter().deleteDirectory()..." );
        }
      }
    }
  }


  public void run() {
    try {
      deleteDirectory( directory );
      directory.delete();
    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + " during BackgroundDirectoryDeleter.run()..." );
    }
    // finished is set even after a failure, so pollers always see the task end.
    finished = true;
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundDirectoryDeleter[directory=" );
    buffer.append( directory );
    buffer.append( "]" );
    return buffer.toString();
  }

}

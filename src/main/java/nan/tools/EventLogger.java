package nan.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Singleton log of errors, warnings and messages. Each event is written, time-stamped and with
 * its level, as one line of the log file given to open(). Events logged before open() or after
 * close() are dropped.
 */
public class EventLogger {

  private static final EventLogger SINGLETON = new EventLogger();

  private PrintWriter writer;
  private File file;


  private EventLogger() {
  }


  /**
   * Retrieves the singleton instance of this class.
   *
   * @return the singleton EventLogger instance.
   */
  public static EventLogger getInstance() {
    return SINGLETON;
  }


  /**
   * The name of the log file for today, e.g. "nan-2026-12-18.log"; a day's runs share one file.
   *
   * @return the file name of the log, without a path.
   */
  public static String getLogFileName() {
    return "nan-" + new SimpleDateFormat( "yyyy-MM-dd" ).format( new Date() ) + ".log";
  }


  /**
   * Opens the log file, appending to it if it exists.
   *
   * @param file the log file to write to.
   */
  public synchronized void open( File file ) {
    close();
    try {
      writer = new PrintWriter( new FileWriter( file, true ), true );
      this.file = file;
    } catch( IOException ioe ) {
      System.err.println( "Unable to open the log file " + file );
    }
  }


  /**
   * Closes the log file.
   */
  public synchronized void close() {
    if( writer != null ) {
      writer.close();
      writer = null;
    }
  }


  /**
   * Logs an error.
   *
   * @param text the description of the error.
   */
  public void logError( String text ) {
    log( "ERROR", text );
  }


  /**
   * Logs a warning.
   *
   * @param text the description of the warning.
   */
  public void logWarning( String text ) {
    log( "WARNING", text );
  }


  /**
   * Logs a message.
   *
   * @param text the message.
   */
  public void logMessage( String text ) {
    log( "MESSAGE", text );
  }


  private synchronized void log( String level, String text ) {
    if( writer != null ) {
      String time = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" ).format( new Date() );
      writer.println( time + " " + level + ": " + text );
    }
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "EventLogger[file=" );
    buffer.append( file );
    buffer.append( ", open=" );
    buffer.append( writer != null );
    buffer.append( "]" );
    return buffer.toString();
  }

}

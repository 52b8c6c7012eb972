package nan.tools;

import java.io.File;

import nan.model.XMLSerializable;

/**
 * Writes an object as XML to a file on its own thread.
 */
public class BackgroundWriter extends AbstractBackgroundTask {

  private XMLSerializable object;
  private File file;


  /**
   * @param object the object to write.
   * @param file the file to write it to.
   */
  public BackgroundWriter( XMLSerializable object, File file ) {
    this.object = object;
    this.file = file;
  }


  public void run() {
    try {
      XMLSerializer.write( object.toXML(), file );
    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + " during BackgroundWriter.run()..." );
    }
    finished = true;
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundWriter[object=" );
    buffer.append( object );
    buffer.append( ", file=" );
    buffer.append( file );
    buffer.append( "]" );
    return buffer.toString();
  }

}

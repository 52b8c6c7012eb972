/*
 * Background task that decodes an attachment and writes the resulting bytes to a file in a single
 * write.
 */
package nan.tools;

import java.io.File;
import java.io.FileOutputStream;

import nan.model.Attachment;

public class BackgroundAttachmentSaver extends AbstractBackgroundTask {

  private Attachment attachment;
  private File file;


  public BackgroundAttachmentSaver( Attachment attachment, File file ) {
    this.attachment = attachment;
    this.file = file;
  }


  public void run() {
    try {
      byte[] b = attachment.decode();
      FileOutputStream fos = new FileOutputStream( file );
      fos.write( b );
      fos.close();
    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + " in BackgroundAttachmentSaver.run()..." );
    }
    finished = true;
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundAttachmentSaver[attachment=" );
    buffer.append( attachment );
    buffer.append( ", file=" );
    buffer.append( file );
    buffer.append( "]" );
    return buffer.toString();
  }

}

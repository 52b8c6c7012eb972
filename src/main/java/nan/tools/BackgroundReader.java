package nan.tools;

import java.io.File;
import java.lang.reflect.Method;

import nan.model.Transposer;
import nan.view.WaitDialog;

import org.dom4j.Document;

/**
 * Reads an XML file on its own thread, turns it into an object with a static XMLFactory method and
 * transposes that object into a target. A missing or bad file leaves the target as it was.
 */
public class BackgroundReader extends AbstractBackgroundTask {

  private Transposer target;
  private File file;
  private Method factory;
  private WaitDialog dialog;


  /**
   * @param target the object that receives what was read.
   * @param file the XML file to read.
   * @param factory the static XMLFactory method that takes the Document.
   */
  public BackgroundReader( Transposer target, File file, Method factory ) {
    this.target = target;
    this.file = file;
    this.factory = factory;
  }


  /**
   * Sets a wait dialog, which is hidden once reading has ended.
   *
   * @param dialog the WaitDialog shown while the reading goes on.
   */
  public synchronized void setWaitDialog( WaitDialog dialog ) {
    this.dialog = dialog;
  }


  public void run() {
    try {
      Document document = XMLSerializer.readDocument( file );
      target.transpose( factory.invoke( null, new Object[] { document } ) );
    } catch( Exception e ) {
      EventLogger.getInstance().logMessage( e.toString() + " reading " + file + " in BackgroundReader.run()..." );
    }
    WaitDialog waitDialog;
    synchronized( this ) {
      // Without a dialog the task is finished at once; a dialog set later is then never shown.
      waitDialog = dialog;
      if( waitDialog == null ) {
        finished = true;
      }
    }
    if( waitDialog != null ) {
      finish( waitDialog );
    }
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundReader[target=" );
    buffer.append( target );
    buffer.append( ", file=" );
    buffer.append( file );
    buffer.append( ", factory=" );
    buffer.append( factory );
    buffer.append( "]" );
    return buffer.toString();
  }

}

package nan.tools;

import nan.view.WaitDialog;

/**
 * Abstract base class for background tasks.
 */
public abstract class AbstractBackgroundTask extends Thread implements BackgroundTask {

  /**
   * Subclasses set this at the end of run(), whether the work succeeded or failed with a logged
   * error.
   */
  protected boolean finished;


  /**
   * Check to see if the background task has finished executing or not.
   *
   * @return true if the task has finished execution, otherwise false.
   */
  public boolean isFinished() {
    return finished;
  }


  /**
   * Ends a task run behind a wait dialog: waits, polling every 50 ms and ignoring interrupts,
   * until the dialog is shown, so hiding it is not lost, then sets finished and hides it. The
   * caller's loop of display() calls therefore always ends.
   *
   * @param dialog the WaitDialog the caller shows until the task is finished.
   */
  protected void finish( WaitDialog dialog ) {
    while( dialog.isVisible() == false ) {
      try { Thread.sleep( 50 ); } catch( InterruptedException ie ) { }
    }
    finished = true;
    dialog.setVisible( false );
  }

}

package nan.tools;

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

}

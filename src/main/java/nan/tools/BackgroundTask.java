package nan.tools;

/**
 * A task that runs in the background and reports when it is done, so that the View can wait for
 * it before the program exits.
 */
public interface BackgroundTask {

  /**
   * Check to see if the background task has finished executing or not.
   *
   * @return true if the task has finished execution, otherwise false.
   */
  boolean isFinished();

}

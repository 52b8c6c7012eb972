package nan.nntp;

/**
 * Interface describing the methods which an NNTP response must implement.
 */
public interface NNTPResponse {

  /**
   * Get the numerical status code that was received from the NNTP
   * server upon sending it a command.
   *
   * @return code an integer representing the response from the
   * NNTP server.
   */
  int getStatusCode();

  /**
   * Get the status message which the NNTP server returned in response to a command.
   *
   * @return the status message indicating the server
   * response to a command.
   */
  String getStatusMessage();

  /**
   * Returns wether the NNTP server returned any text in response
   * to a command.
   *
   * @return true if text was returned, false if not.
   */
  boolean hasText();

  /**
   * Get the text which the NNTP server returned
   * in response to a command.
   *
   * @return the text which the NNTP server returned
   * in response to a command.
   */
  String getText();

  /**
   * Get the number of lines of text which the
   * NNTP server returned in response to a command.
   *
   * @return int number of lines.
   */
  int getLineCount();

}

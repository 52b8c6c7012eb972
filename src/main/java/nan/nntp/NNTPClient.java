package nan.nntp;

import java.util.Date;
import java.util.Iterator;

import nan.exception.nntp.InvalidArticleException;
import nan.exception.nntp.NNTPConnectException;
import nan.exception.nntp.UnconnectedException;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;

/**
 * Interface describing methods which an NNTP client library must implement.
 */
public interface NNTPClient {

  /**
   * Connect to an NNTP server and open streams.
   *
   * @param newsServer name or IP address of NNTP server.
   * @param newsPort port of NNTP server.
   * @throws NNTPConnectException in the event of any kind of connection failure.
   */
  void connect( String newsServer, int newsPort ) throws NNTPConnectException;

  /**
   * Disconnect from the NNTP server.
   */
  void disconnect();

  /**
   * Check to see wether we are connected to a news server or not.
   *
   * @return true if we are connected to a news server, false if not.
   */
  boolean isConnected();

  /**
   * Check to see wether posting is allowed by the news server.
   *
   * @return true if posting is allowed, otherwise false.
   */
  boolean isPostingAllowed();

  /**
   * Retrieves a list of Newsgroups available on the news server.
   *
   * @return a list of all the groups available on the news server.
   * @throws UnconnectedException if we are not connected to a news server.
   */
  NewsgroupList getNewsgroupList() throws UnconnectedException;

  /**
   * Select a newsgroup from the newsserver
   *
   * @param newsgroup the Newsgroup to select
   * @return true if the group was selected, otherwise false.
   *  A false value is returned if the group is invalid.
   * @throws UnconnectedException if we are not connected to a news server.
   */
  boolean selectNewsgroup( Newsgroup newsgroup ) throws UnconnectedException;

  /**
   * Get a message header using its numeric id
   *
   * @param articleNumber the numeric id of the message to query
   * @return a MessageHeader object
   * @throws UnconnectedException if we are not connected to a news server.
   * @throws InvalidArticleException thrown in the event the article does not exist.
   */
  MessageHeader getHeader( int articleNumber ) throws UnconnectedException, InvalidArticleException;

  /**
   * Get a message header using its message id
   *
   * @param messageId the message id of the message to query
   * @return a MessageHeader object
   * @throws UnconnectedException if we are not connected to a news server.
   * @throws InvalidArticleException thrown in the event the article does not exist.
   */
  MessageHeader getHeader( String messageId ) throws UnconnectedException, InvalidArticleException;

  /**
   * Get message using its numeric id
   *
   * @param articleNumber the numeric id of the message to get
   * @return a Message object
   * @throws UnconnectedException if we are not connected to a news server.
   * @throws InvalidArticleException thrown in the event the article does not exist.
   */
  Message getMessage( int articleNumber ) throws UnconnectedException, InvalidArticleException;

  /**
   * Get a message using its numeric id and header
   *
   * @param articleNumber the numeric id of the message to get
   * @param header the MessageHeader object of the message to get
   * @return a Message object if the Message exists, otherwise null.
   * @throws UnconnectedException if we are not connected to a news server.
   * @throws InvalidArticleException thrown in the event the article does not exist.
   */
  Message getMessage( int articleNumber, MessageHeader header ) throws UnconnectedException, InvalidArticleException;

  /**
   * Get a message using its message id
   *
   * @param messageId the message id of the message to get
   * @return a Message object
   * @throws UnconnectedException if we are not connected to a news server.
   * @throws InvalidArticleException thrown in the event the article does not exist.
   */
  Message getMessage( String messageId ) throws UnconnectedException, InvalidArticleException;

  /**
   * Get a message using its message id and header
   *
   * @param messageId the message id of the message to get
   * @param header the MessageHeader object of the message to get
   * @return a Message object
   * @throws UnconnectedException if we are not connected to a news server.
   * @throws InvalidArticleException thrown in the event the article does not exist.
   */
  Message getMessage( String messageId, MessageHeader header ) throws UnconnectedException, InvalidArticleException;

  /**
   * Get any groups that have been created since the specified date.
   *
   * @param since the Date to check for new groups.
   * @return a List of new Newsgroups, if found. Otherwise an empty List.
   * @throws UnconnectedException if we are not connected to a news server.
   */
  NewsgroupList getNewsgroupsSince( Date since ) throws UnconnectedException;

  /**
   * Get messages from the specified newsgroup that have been posted
   * since the date specified.
   *
   * @param group the Newsgroup to examine for messages
   * @param since the Date to check for new messages
   * @return an Iterator containing any messages that have been posted
   *   since the date specified. If no messages are found, the iterator
   *   will be empty.
   * @throws UnconnectedException if we are not connected to a news server.
   */
  Iterator getMessagesSince( Newsgroup group, Date since ) throws UnconnectedException;

  /**
   * Post a message to the news server.
   *
   * @param message the Message to post.
   * @return true if the message was posted successfully.
   * @throws UnconnectedException if we are not connected to a news server.
   */
  boolean post( Message message ) throws UnconnectedException;

}

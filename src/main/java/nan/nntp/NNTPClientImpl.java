package nan.nntp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nan.NaN;
import nan.exception.nntp.InvalidArticleException;
import nan.exception.nntp.NNTPConnectException;
import nan.exception.nntp.NNTPException;
import nan.exception.nntp.NNTPResetException;
import nan.exception.nntp.UnconnectedException;
import nan.model.Attachment;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;
import nan.tools.EventLogger;
import nan.tools.NNTPDateFormat;
import nan.view.WaitDialog;

/**
* This class is an implementation of the NNTP Client interface.
*/
public class NNTPClientImpl implements NNTPClient
{
   /////////////////////////////////////////////////////////
   // instance variables
   private Socket socket;
   /**
    * This is protected so that NNTPResponseImpl can read replies directly from it.
    */
   protected BufferedReader reader;
   protected PrintWriter writer;

   private boolean connected;
   private boolean posting;
   
   private String hostname;
   private int port;
   
   /**
    * getHeader(String) reads this group's name to pick the article number out of Xref, so it is
    * null until a group has been selected.
    */
   private Newsgroup newsgroup;
   private WaitDialog dialog;

   /////////////////////////////////////////////////////////
   // constants
   
   // pattern for a single Newsgroup
   private static final Pattern NEWSGROUP_PATTERN = 
      Pattern.compile("^(.+) (\\d+) (\\d+) ([yYNnMm])$");
  
   // pattern for processing GROUP command
   private static final Pattern SELECT_PATTERN = 
      Pattern.compile("^\\d+ (\\d+) (\\d+) .+$");
  
   // pattern for the beginning of an attachment
   private static final Pattern BEGIN_PATTERN =
      Pattern.compile("^begin \\d+ (.+)$", Pattern.MULTILINE);
  
   // pattern for the end of an attachment
   private static final Pattern END_PATTERN =
      Pattern.compile("^end$", Pattern.MULTILINE);
  
   // nntp commands 
   private static final String NNTP_DISCONNECT_COMMAND = "QUIT";
   private static final String NNTP_LIST_COMMAND = "LIST";
   private static final String NNTP_POST_COMMAND = "POST";
   private static final String NNTP_GROUP_COMMAND = "GROUP";
   private static final String NNTP_BODY_COMMAND = "BODY";
   private static final String NNTP_HEAD_COMMAND = "HEAD";
   private static final String NNTP_NEWNEWS_COMMAND = "NEWNEWS";
   private static final String NNTP_NEWGROUPS_COMMAND = "NEWGROUPS";
   
   // nntp status codes
   // (these should be accessible anywhere other NNTP classes
   //  are used)
   public static final int NNTP_CONNECT_OK = 200;
   public static final int NNTP_CONNECT_NO_POSTING = 201;
   public static final int NNTP_DISCONNECT_OK = 205;
   public static final int NNTP_LIST_OK = 215;
   public static final int NNTP_POST_CONTINUE = 340;
   public static final int NNTP_POST_OK = 240;
   public static final int NNTP_GROUP_OK = 211;
   public static final int NNTP_HEAD_OK = 221;
   public static final int NNTP_BODY_OK = 222;
   public static final int NNTP_NEWNEWS_OK = 230;
   public static final int NNTP_NEWGROUPS_OK = 231;

   /////////////////////////////////////////////////////////
   // methods

   /**
   * This method reads a response from the server.
   * @return an <code>NNTPResponse</code> object.
   */
   private NNTPResponse readResponse()
      throws NNTPResetException
   {
      // Only the status line is read here. A multi-line reply's text stays unread on the socket
      // until getText() is called, so every caller must consume it before sending the next
      // command, or the next readResponse() will read leftover text lines as a status line.
      NNTPResponseImpl result = new NNTPResponseImpl(this);
      result.readResponse();
      return result;
   }

   /**
   * This method sends a line to the server.
   * @param line The line to send.
   */
   private void sendLine(String line)
   {
      if (isConnected())
      {
         // CR and LF are written explicitly because NNTP requires CRLF, while println() would use
         // the platform's line separator. Nothing is written while disconnected.
         this.writer.print(line);
         this.writer.print('\r');
         this.writer.print('\n');
         this.writer.flush();
      }
   }

   /**
   * This method connects to the specified NNTP host and
   * port number.
   * @param hostname The hostname to connect to.
   * @param port The port to connect to.
   */
   public void connect(String hostname, int port)
      throws NNTPConnectException
   {
      // The previous socket is released before its host and port are replaced.
      if (isConnected())
      {
         disconnect();
      }

      this.hostname = hostname;
      this.port = port;

      try
      {
         this.socket = new Socket(hostname, port);
         this.reader = new BufferedReader(new InputStreamReader(
            this.socket.getInputStream()));
         this.writer = new PrintWriter(this.socket.getOutputStream());
         // The flag is set before the greeting is read so that the disconnect() in the default
         // branch below sees a live connection and closes the socket.
         this.connected = true;

         // we should get back a message from the server saying if
         // posting is allowed
         NNTPResponse response = null;

         try
         {
            response = readResponse();
         }
         catch (NNTPResetException exception)
         {
            // A connection closed before the greeting arrives is reported as a connect failure,
            // not a reset, and the socket is closed.
            disconnect();
            throw new NNTPConnectException();
         }

         switch (response.getStatusCode())
         {
            case NNTP_CONNECT_OK      : 
                  this.posting = true; 
                  break;

            case NNTP_CONNECT_NO_POSTING : 
                  this.posting = false;
                  break;

            // Any other greeting closes the connection without throwing, and the posting flag
            // keeps its old value. Callers must check isConnected() afterwards.
            default                   : 
                  disconnect();
         }
      }
      catch (UnknownHostException uhe)
      {
         throw new NNTPConnectException();
      }
      catch (IOException ioe)
      {
         EventLogger.getInstance().logError(
            "IOException during NNTPClientImpl.connect(" + hostname + ", " +
            "port)...");
         throw new NNTPConnectException();
      }
   }
      
   /**
   * This method reconnects this object to the server.
   */
   private void reconnect()
   {
      // Does nothing until connect() has stored a host. Any NNTPConnectException from connect()
      // propagates out of the caller's catch block.
      if (this.hostname != null)
      {
         disconnect();
         connect(this.hostname, this.port);
      }
   }
   
   /**
   * This method determines if the <code>NNTPClient</code> is
   * connected to an NNTP server.
   * @return true if still connected, false if not connected.
   */
   public boolean isConnected()
   {
      // Socket.isConnected() stays true after close() once a socket has connected, so the
      // connected flag is what records a disconnect. It also short-circuits before the null socket
      // of a client that never connected.
      return this.connected && this.socket.isConnected();
   }

   /**
   * This method disconnects from the NNTP server.
   */
   public void disconnect()
   {
      // QUIT is sent before the flag is cleared, because sendLine() only writes while connected.
      // The server's reply to QUIT is never read.
      if (isConnected())
      {
         // send disconnect command to the server
         sendLine(NNTP_DISCONNECT_COMMAND);

         // try and close the socket
         this.connected = false;
         try
         {
            this.socket.close();
         }
         catch (IOException e)
         {
            EventLogger.getInstance().logError(
               "IOExcpetion during NNTPClientImpl.disconnect()...");
         }
      }
   }
   
   /**
   * This method determines if posting is allowed on
   * this <code>NNTPClient</code>.
   * @return true if posting is allowed, false if not.
   */
   public boolean isPostingAllowed()
   {
      return this.posting;
   }

   /**
   * This method uses the NEWSGROUP_PATTERN to parse
   * a Newsgroup line and return a Newsgroup object.
   */
   private Newsgroup parseNewsgroup(String str)
   {
      // use the matcher to turn the line into a new
      // Newsgroup object
      Matcher matcher = NEWSGROUP_PATTERN.matcher(str);

      // A line that does not match is logged and gives null, and the callers skip it. For
      // "comp.lang.java 1200 1 y" the name is "comp.lang.java" and posting is allowed.
      if (matcher.matches())
      {
         // parse the information and make a new Newsgroup object
         String name = matcher.group(1);
         int firstArticle = Integer.parseInt(matcher.group(2));
         int lastArticle = Integer.parseInt(matcher.group(3));
         // Only "y" or "Y" counts as posting allowed. "n" and "m" in either case both give false.
         boolean postingAllowed = matcher.group(4).equalsIgnoreCase("y");
         
         return new Newsgroup(name, postingAllowed, Newsgroup.DEFAULT_MESSAGES);
      }
      else
      {
         EventLogger.getInstance().logError(
            "Matcher doesn't match on " + str + " in NNTPClientImpl." + 
            "getNewsgroupList()...");
      }

      return null;
   }
      
   /**
   * This method retrieves a list of newsgroups from
   * the server.
   * @return a <code>NewsgroupList</code> of the server's newsgroups.
   */
   public NewsgroupList getNewsgroupList()
      throws UnconnectedException
   {
      if (!isConnected()) throw new UnconnectedException();

      NewsgroupList newsgroupList = new NewsgroupList();
      NNTPResponse response = null;

      try
      {
         // send the list command to the server
         sendLine(NNTP_LIST_COMMAND);
         response = readResponse();
      }
      catch (NNTPResetException exception)
      {
         // The client is connected again before the reset is rethrown, so the caller still sees
         // the failure, but the next call can go ahead.
         reconnect();
         EventLogger.getInstance().logMessage(
            "NNTP connection was reset during NNTPImpl.getNewsgroupList()...");
         throw exception;
      }
      
      // On an error status no text follows, so none is read before throwing.
      if (response.getStatusCode() != NNTP_LIST_OK)
      {
         // something has gone wrong
         throw new NNTPException(); // FIXME pass the status message here
      }
      
      try
      { 
         // read all the lines and put them into the proper semantic
         // objects
         BufferedReader reader = new BufferedReader(new StringReader(
            response.getText()));
         String line = null;

         int index = 0;
         // This must come after getText() above: the line count is filled only while the text is
         // read, so calling it first would give 0.
         int numNewsgroups = response.getLineCount();
         while ((line = reader.readLine()) != null)
         {
            // set the text of the WaitDialog
            if (this.dialog != null)
            {
               // The index starts at 0, so the first text shown is "Reading Newsgroup 0 of N."
               String text = "Reading Newsgroup " + index + " of " + 
                  numNewsgroups + ".";
               this.dialog.setText(text);
            }

            // parse the newsgroup information and make a new Newsgroup
            Newsgroup newsgroup = parseNewsgroup(line);
            
            // add it to the list if it's valid
            if (newsgroup != null)
            {
               newsgroupList.add(newsgroup);
            }

            index++;
         }
      }
      catch (IOException ioe)
      {
         EventLogger.getInstance().logError(
            "IOException during NNTPClientImpl.getNewsgroupList()...");
      }

      // The full list is sorted before it is returned. getNewsgroupsSince() returns groups in the
      // server's order.
      newsgroupList.sort();

      // wait until the dialog has been shown, then hide it
      if (this.dialog != null)
      {
         while (!dialog.isVisible())
         {
            try { Thread.sleep(50); } catch (InterruptedException ie) { }
         }
         this.dialog.setVisible(false);
      }

      return newsgroupList;
   }
   
   /**
   * This method sets the current newsgroup and returns
   * true or false if the current newsgroup was set
   * successfully.
   * @param newsgroup The newsgroup to set as 'current.'
   * @return true if successful, false if not.
   */
   public boolean selectNewsgroup(Newsgroup newsgroup)
      throws UnconnectedException
   {
      if (!isConnected()) throw new UnconnectedException();

      // construct the command we need to send
      NNTPResponse response = null;
      String command = NNTP_GROUP_COMMAND + " " + newsgroup.getName();
      
      try
      {
         sendLine(command);
         response = readResponse();
      }
      catch (NNTPResetException exception)
      {
         reconnect();
         EventLogger.getInstance().logMessage(
            "NNTP connection was reset during NNTPImpl.selectNewsgroup()...");
         // A reset here gives false rather than an exception.
         return false;
      }
      
      // process response status code
      if (response.getStatusCode() == NNTP_GROUP_OK)
      {
         // The group becomes current as soon as the server accepts it, even if the status message
         // then fails to parse and false is returned.
         this.newsgroup = newsgroup;

         // the status message will have information about the group
         // processes that
         Matcher matcher = SELECT_PATTERN.matcher(response.getStatusMessage());

         // The status message no longer holds the code. For "3000 1 3000 comp.lang.java" the count
         // 3000 is skipped, and first = 1, last = 3000.
         if (matcher.matches())
         {
            // parse the information and add it to the Newsgroup object
            int firstArticle = Integer.parseInt(matcher.group(1));
            int lastArticle = Integer.parseInt(matcher.group(2));

            newsgroup.setFirstArticle(firstArticle);
            newsgroup.setLastArticle(lastArticle);
            return true;
         }
         else
         {
            // log an event
            EventLogger.getInstance().logError(
               "Pattern doesn't match " + response.getStatusMessage() +
               " in NNTPClientImpl.selectNewsgroup()...");
         }
      }
      
      return false;
   }

   /**
   * This method retrieves a list of newsgroups since a
   * specified date.  The newsgroups are returned as a
   * <code>NewsgroupList</code> of <code>Newsgroup</code> 
   * objects.
   * @param date The date to get all the new newsgroups
   *    since.
   * @return a <code>NewsgroupList</code> of new 
   *    <code>Newsgroup</code> objects since the specified
   *    date.
   */
   public NewsgroupList getNewsgroupsSince(Date date)
      throws UnconnectedException
   {
      if (!isConnected()) throw new UnconnectedException();

      NewsgroupList result = new NewsgroupList();
      NNTPResponse response = null;

      try
      {
         // send the command and read the response
         sendLine(NNTP_NEWGROUPS_COMMAND + " " + 
            NNTPDateFormat.toSinceDateString(date)); 

         response = readResponse();
      }
      catch (NNTPResetException exception)
      {
         reconnect();
         EventLogger.getInstance().logMessage(
            "NNTP connection was reset during NNTPImpl.getNewsgroupsSince()..."
         );
         throw exception;
      }
      
      if (response.getStatusCode() != NNTP_NEWGROUPS_OK)
      {
         throw new NNTPException(); // FIXME -- need to use status text
      }
      
      try
      { 
         // read all the lines and put them into the proper semantic
         // objects
         BufferedReader reader = new BufferedReader(new StringReader(
            response.getText()));
         String line = null;

         while ((line = reader.readLine()) != null)
         {
            // parse the newsgroup information and make a new Newsgroup
            Newsgroup newsgroup = parseNewsgroup(line);
            
            // add it to the list if it's valid
            if (newsgroup != null)
            {
               result.add(newsgroup);
            }
         }
      }
      catch (IOException ioe)
      {
         EventLogger.getInstance().logError(
            "IOException during NNTPClientImpl.getNewsgroupsSince()...");
      }

      return result;
   }
   
   /**
   * This method returns an <code>Iterator</code> of message IDs
   * since a specified date for a particular newsgroup.
   * @param date The date to get the message IDs since.
   * @param newsgroup The <code>Newsgroup</code> to get the
   *    new message IDs for.
   * @return an <code>Iterator</code> of new message IDs for
   *    the given <code>Newsgroup</code> since the specified
   *    date.
   */
   public Iterator getMessagesSince(Newsgroup newsgroup, Date date)
      throws UnconnectedException
   {
      if (!isConnected()) throw new UnconnectedException();

      List result = new ArrayList();
      NNTPResponse response = null;

      try
      {
         // send the command and read the response
         sendLine(NNTP_NEWNEWS_COMMAND + " " + newsgroup.getName() + " " +
            NNTPDateFormat.toSinceDateString(date)); 

         response = readResponse();
      }
      catch (NNTPResetException exception)
      {
         reconnect();
         EventLogger.getInstance().logMessage(
            "NNTP connection was reset during NNTPImpl.getMessagesSince()..."
         );
         throw exception;
      }
      
      if (response.getStatusCode() != NNTP_NEWNEWS_OK)
      {
         throw new NNTPException(); // FIXME -- add status text
      }
      
      try
      { 
         // read all the lines and put them into the proper semantic
         // objects
         BufferedReader reader = new BufferedReader(new StringReader(
            response.getText()));
         String line = null;

         while ((line = reader.readLine()) != null)
         {
            // Each text line is kept as one raw message ID. An empty reply gives an empty
            // iterator.
            result.add(line);
         }
      }
      catch (IOException ioe)
      {
         EventLogger.getInstance().logError(
            "IOException during NNTPClientImpl.getMessagesSince()...");
      }

      return result.iterator();
   }
   
   /**
   * This method takes a command, sends it to the NNTP server
   * and parses the result as a message header.  It returns a
   * <code>MessageHeader</code> objects built from the
   * information returned in the message.  The command should
   * be of the format "HEAD [article number]" or "HEAD
   * [message id]".
   * @param command The command string to send to the server.
   * @return a <code>MessageHeader</code> object.
   */
   private MessageHeader parseHeader(String command)
      throws InvalidArticleException
   {
      MessageHeader header = new MessageHeader();
      NNTPResponse response = null;

      try
      {
         // send the command, read the response
         sendLine(command);
         response = readResponse();
      }
      catch (NNTPResetException exception)
      {
         reconnect();
         EventLogger.getInstance().logMessage(
            "NNTP connection was reset during NNTPImpl.parseHeader()...");
         throw exception;
      }

      // check response code
      if (response.getStatusCode() != NNTP_HEAD_OK)
      {
         throw new InvalidArticleException();
      }

      try
      {
         // read all the lines and build up the header
         BufferedReader reader = new BufferedReader(new StringReader(
            response.getText()));
         String line = null;
         String headerName = null;

         while ((line = reader.readLine()) != null)
         {
            // split at the first colon only, values may contain more
            int colon = line.indexOf(':');

            // A line without a colon is taken as a continuation and appended to the previous
            // header's value with no separator, keeping its own leading whitespace.
            if (colon == -1)
            {
               // possible multi-line header
               // replace the existing header with the replacement
               // String and re-add it
               String value = header.getValue(headerName);
               header.replaceHeader(headerName, value + line);
            }
            else
            {
               // split the line into a header name and value
               String name = line.substring(0, colon);
               // The plus two skips the colon and one following space. "Subject: Hello" gives the
               // name "Subject" and the value "Hello"; "Subject:" gives "".
               String value = line.substring(Math.min(colon + 2, line.length()));
            
               header.addHeader(name, value);
               headerName = name;
            }
         }
      }
      catch (IOException ioe)
      {
         EventLogger.getInstance().logError(
            "IOException during NNTPClientImpl.parseMessage()...");
      }

      return header;
   }

   /**
   * This method retrieves a header for a given article number
   * from the server.
   */
   public MessageHeader getHeader(int articleNumber)
      throws UnconnectedException, InvalidArticleException
   {
      if (!isConnected()) throw new UnconnectedException();
      
      // send the command to get the header, read the response and build
      // the MessageHeader
      MessageHeader header = 
         parseHeader(NNTP_HEAD_COMMAND + " " + articleNumber);

      // add the article number to the header information
      // FIXME -- this isn't the best way to get the article
      //   number into the header.  the way it's done here
      //   is an implied contract that other method iusing
      //   this information need to be aware of.
      header.addHeader("X-Article-Number", "" + articleNumber);

      return header;
   }
   
   /**
   * This method retrieves a header for a given message ID
   * from the server.
   */
   public MessageHeader getHeader(String messageId)
      throws UnconnectedException, InvalidArticleException
   {
      if (!isConnected()) throw new UnconnectedException();
      
      // send the command to get the header, read the response and build
      // the MessageHeader
      MessageHeader header = parseHeader(NNTP_HEAD_COMMAND + " " + messageId);

      // try and determine the article number by looking at the Xref line
      String xref = header.getValue("xref");
      String articlePart = null;

      // Walks the Xref value word by word until one starts with the selected group's name and a
      // colon, then takes the text between its colon and the next space. For "host
      // comp.lang.java:1234 alt.test:56" with "comp.lang.java" selected, "host" is dropped and the
      // result is "1234". A group must already have been selected through selectNewsgroup(). If no
      // word matches, xref ends as null and InvalidArticleException is thrown.
      while (articlePart == null && xref != null)
      {
         if (xref.startsWith(this.newsgroup.getName() + ":"))
         {
            int colon = xref.indexOf(':');
            int space = xref.indexOf(' ', colon);

            if (space != -1)
            {
               articlePart = xref.substring(colon + 1, space);
            }
            else
            {
               articlePart = xref.substring(colon + 1);
            }
         }
         else
         {
            int nextSpace = xref.indexOf(' ');
            xref = (nextSpace != -1) ? xref.substring(nextSpace + 1) : null;
         }
      }

      if (articlePart == null)
      {
         throw new InvalidArticleException();
      }

      // add the article number to the header information
      // FIXME -- this isn't the best way to get the article
      //   number into the header.  the way it's done here
      //   is an implied contract that other method iusing
      //   this information need to be aware of.
      header.addHeader("X-Article-Number", articlePart);

      return header;
   }
   
   /**
   * This method retrieves a body of a message by using
   * a given NNTP command.  This command should be in
   * the format "BODY [article num]" or "BODY [message id]".
   * @param command The command to send to the server.
   * @return the body of the message as a <code>String</code>.
   */
   private String getBody(String command)
      throws InvalidArticleException
   {
      NNTPResponse response = null; 

      try
      {
         // send the command to the server
         sendLine(command);
         response = readResponse();
      }
      catch (NNTPResetException exception)
      {
         reconnect();
         EventLogger.getInstance().logMessage(
            "NNTP connection was reset during NNTPImpl.getBody()...");
         throw exception;
      }
      
      // check the status code
      if (response.getStatusCode() != NNTP_BODY_OK)
      {
         // A missing article, or a reply whose status could not be read, ends here.
         throw new InvalidArticleException();
      }

      // return the response
      return response.getText();
   }

   /**
   * This method parses the body out of a message, looking
   * for attachments by matching the <code>BEGIN_PATTERN</code>
   * and <code>END_PATTERN</code> patterns.
   * If attachments are found, they are added to the message
   * using the <code>addAttachment()</code> method.
   * @param message The message whose body is searched for
   *    attachments.
   */
   private void parseAttachments(Message message)
   {
      String body = message.getBody();
      boolean done = false;

      do
      {
         Matcher beginMatch = BEGIN_PATTERN.matcher(body);
         Matcher endMatch = END_PATTERN.matcher(body);

         // Each pass takes the first "begin" line and the first "end" line after it, then cuts the
         // whole block out and searches again. For "hi\nbegin 644 a.txt\nDATA\nend\nbye\n" the
         // filename is "a.txt", the data is "DATA" without its surrounding newlines, and the body
         // becomes "hi\n\nbye\n". The loop stops once either marker is no longer found.
         if (beginMatch.find() && endMatch.find(beginMatch.end()))
         {
            // we found a begin and end match, create the attachment
            int bodyStart = beginMatch.end() + 1;
            // The minus one drops the newline before the "end" line, just as the plus one above
            // skips the newline after the "begin" line.
            int bodyEnd = endMatch.start() - 1;
            String filename = beginMatch.group(1);
            String uuedata = body.substring(bodyStart, bodyEnd);

            message.addAttachment(new Attachment(filename, uuedata));

            // chop the attachment out of the body
            int beginStart = beginMatch.start();
            int endEnd = endMatch.end();
            
            body = body.substring(0, beginStart) + body.substring(endEnd);
         }
         else
         {
            done = true;
         }
      } while (!done);

      // set the new body of the message
      message.setBody(body);
   }
   
   /**
   * This method retrieves a message given the article number.
   */
   public Message getMessage(int articleNumber, MessageHeader header)
      throws UnconnectedException, InvalidArticleException
   {
      if (!isConnected()) throw new UnconnectedException();
     
      // HEAD is sent before BODY on the same connection. A header passed in is used as given, and
      // no HEAD is sent for it.
      if (header == null) header = getHeader(articleNumber);
      String body = getBody(NNTP_BODY_COMMAND + " " + articleNumber);
     
      Message result = new Message(header, body);
      parseAttachments(result);
      return result;
   }
   
   /**
   * This method retrieves a message given the article number.
   */
   public Message getMessage(int articleNumber) 
      throws UnconnectedException, InvalidArticleException
   {
      return getMessage(articleNumber, null);
   }
  
   /**
   * This method retrieves a message given the message ID.
   */
   public Message getMessage(String messageId, MessageHeader header)
      throws UnconnectedException, InvalidArticleException
   {
      if (!isConnected()) throw new UnconnectedException();
     
      if (header == null) header = getHeader(messageId);
      String body = getBody(NNTP_BODY_COMMAND + " " + messageId);
  
      // build the Message from the pieces
      Message result = new Message(header, body);
      parseAttachments(result);
      return result;
   }
   
   /**
   * This method retrieves a message given the message ID.
   */
   public Message getMessage(String messageId) 
      throws UnconnectedException, InvalidArticleException
   {
      return getMessage(messageId, null);
   }

   /**
   * This method posts the specified message.
   * @param message The message to post.
   * @return true if the post was successful, 
   *    false if the post was not successful.
   */
   public boolean post(Message message)
      throws UnconnectedException
   {
      // The posting flag is checked first, so a client without posting rights returns false even
      // when disconnected.
      if (!isPostingAllowed()) return false;
      if (!isConnected()) throw new UnconnectedException();
      
      NNTPResponse response = null;
      
      try
      {
         // send the command to the server
         sendLine(NNTP_POST_COMMAND);
         response = readResponse();
      }
      catch (NNTPResetException exception)
      {
         reconnect();
         EventLogger.getInstance().logMessage(
            "NNTP connection was reset during NNTPImpl.post()...");
         throw exception;
      }
      
      // check the status code to make sure posting was allowed
      if (response.getStatusCode() != NNTP_POST_CONTINUE)
      {
         return false;
      }

      try
      {
         // get the headers out of the message, break them into lines
         // and send each one to the server
         BufferedReader reader = new BufferedReader(new StringReader(
            message.getHeader().getHeaders()));
         String line = null;

         while ((line = reader.readLine()) != null) sendLine(line);
         reader.close();

         // a blank line marks the end of the headers
         sendLine("");

         // get the body out of the message, doubling any leading '.'
         reader = new BufferedReader(new StringReader(
            message.getBody()));
         
         while ((line = reader.readLine()) != null) 
         {
            // take care of lines beginning with a '.'
            if (line.length() > 0 && line.charAt(0) == '.')
            {
               // This is dot-stuffing. ".x" goes out as "..x", so a body line of "." cannot end
               // the article early. The server strips the extra dot again.
               line = "." + line;
            }

            sendLine(line);
         }
         reader.close();

         // if there are any attachments, send them out next
         if (message.getAttachmentCount() > 0)
         {
            // insert a blank line to separate the attachments from the
            // body
            sendLine("");

            // Attachment lines are sent after a blank line that separates them from the body, and
            // dot-stuffed like the body, since a uuencoded line may begin with a '.'.
            for (int i = 0; i < message.getAttachmentCount(); i++)
            {
               // get the attachment, process the UUEncoded data
               Attachment attachment = message.getAttachment(i);
               reader = new BufferedReader(new StringReader(
                  attachment.getUUEData()));

               while ((line = reader.readLine()) != null)
               {
                  if (line.length() > 0 && line.charAt(0) == '.') line = "." + line;
                  sendLine(line);
               }
            }
         }

         // send a dot to the server
         sendLine(".");
      }
      catch (IOException exception)
      {
         // send a dot to the server, just in case
         sendLine(".");

         EventLogger.getInstance().logError(
            "IOException during NNTPCliemtImpl.post()...");
      }

      // check the status code to see if the post was successful
      response = readResponse();

      // Only 240 counts as posted. Any other final code, including the status code 0 left by an
      // unparsable line, gives false.
      if (response.getStatusCode() != NNTP_POST_OK)
      {
         return false;
      }

      return true;
   }

   /**
   * This method can be called to set the wait dialog for
   * long method calls, like <code>getNewsgroupList</code>.
   * @param dialog The wait dialog to show.
   */
   public void setWaitDialog(WaitDialog dialog)
   {
      this.dialog = dialog;
   }
   
   /**
   * This method returns a human-readable representation of
   * this <code>NNTPClientImpl</code> object.
   * @return a string representing the status of this 
   *    object.
   */
   public String toString()
   {
      StringBuffer result = new StringBuffer();

      result.append("NNTPClientImpl[socket=");
      result.append(this.socket);
      result.append(", connected=");
      result.append(isConnected());
      result.append("]");

      return result.toString();
   }

   /////////////////////////////////////////////////////////
   // inner classes
  
   /**
   * This class is an implementation of an NNTPResponse.
   * It parses the given string and provides access to the
   * pieces it's made up of.
   */
   private static class NNTPResponseImpl implements NNTPResponse
   {
      ///////////////////////////////////////////////////////////
      // instance variables
      private NNTPClientImpl client;
      private String text;
      private int lineCount;
      private int statusCode;
      private String statusMessage;
      private boolean readText;

      ///////////////////////////////////////////////////////////
      // constants
      
      // pattern for an nntp response
      private final static Pattern RESPONSE = 
         Pattern.compile("^(\\d\\d\\d) (.+)$");
     
      ///////////////////////////////////////////////////////////
      // constructors
      
      /**
      * This constructor creates a blank <code>NNTPResponseImpl</code>
      * with a reference to an <code>NNTPClientImpl</code> object that
      * created it.
      * @param client The <code>NNTPClientImpl</code> that created
      *    this object.
      */
      protected NNTPResponseImpl(NNTPClientImpl client)
      {
         // The response reads through the client's reader, so responses must be read in the same
         // order as their commands were sent.
         this.client = client;
      }

      ///////////////////////////////////////////////////////////
      // methods
      
      /**
      * This method parses the status line coming from an NNTP 
      * server.
      * @param line The line that contains the status line.
      */
      private void parseStatusLine(String line)
      {
         Matcher matcher = RESPONSE.matcher(line);

         if (matcher.matches())
         {
            this.statusCode = Integer.parseInt(matcher.group(1));
            this.statusMessage = matcher.group(2);
         }
         else
         {
            EventLogger.getInstance().logError(
               "Matcher doesn't match " + line + " in NNTPResponseImpl." + 
               "processStatusLine()...");
         }
      }

      /**
      * This method reads the status line of a response from an
      * NNTP server and parses it into the different pieces.
      */
      public void readResponse()
         throws NNTPResetException
      {
         try
         {
            // read a line from the server
            String line = client.reader.readLine();

            // A null line means the server closed the stream, so it is reported as a reset.
            if (line == null)
            {
               throw new NNTPResetException();
            }

            // A status line that does not match RESPONSE leaves the status code at 0, which equals
            // none of the expected codes, so callers treat it as a failure.
            parseStatusLine(line);
         }
         catch (IOException ioe)
         {
            // After an IOException the status code also stays 0.
            EventLogger.getInstance().logError(
               "IOException during NNTPClientImpl.readResponse()...");
         }
      }

      /**
      * This method reads the text inside the body of the
      * NNTP response and builds it from all the lines in
      * the response.
      */
      private void readText()
         throws NNTPResetException
      {
         // read lines until we get to the end of the response, build
         // up the text
         StringBuffer buffer = new StringBuffer();

         try
         { 
            boolean done = false;
            while (!done)
            {
               // read a line
               String line = client.reader.readLine();

               // A stream that ends before the terminating "." is treated as a reset, and nothing
               // read so far is kept.
               if (line == null)
               {
                  EventLogger.getInstance().logWarning(
                     "Line is null during NNTPResponseImpl.readResponse()..."
                  );
                  throw new NNTPResetException();
               }

               // if the line is ".", we're done with the text of
               // the response
               if (line.length() == 1 && line.charAt(0) == '.')
               {
                  done = true;
               }
               // if the line begins with a ".", chomp off the .
               else if (line.length() > 0 && line.charAt(0) == '.')
               {
                  // This undoes the server's dot-stuffing: "..x" is stored as ".x". A line holding
                  // only "." ends the text.
                  line = line.substring(1);
               }

               // otherwise, add the line
               if (!done && line != null)
               {
                  // Every kept line, empty ones included, gets a '\n', so the text ends with a
                  // newline unless it is empty.
                  buffer.append(line);
                  buffer.append('\n');
                  this.lineCount++;
               }
            }

            this.text = buffer.toString();
         }
         catch (IOException ioe)
         {
            // After an IOException the text stays null.
            EventLogger.getInstance().logError(
               "IOException during NNTPClientImpl.readText()...");
         }
      }

      /**
      * This method returns the number of lines the NNTPResponse had.
      * @return an <code>int</code> indicating the number of lines in the 
      *    response.
      */
      public int getLineCount()
      {
         // This stays 0 until getText() has read the text.
         return this.lineCount;
      }

      /**
      * This method returns if the response has any lines
      * other than the status code line.
      * @return true if the response has text lines, false if not.
      */
      public boolean hasText()
      {
         // This is false until getText() has been called, whatever the server sent.
         return this.lineCount > 0;
      }

      /**
      * This method returns the text portion of the response.
      * @return a <code>String</code> with the response's message body.
      */
      public String getText()
      {
         // The text is read from the socket lazily on the first call and cached. Later calls
         // return the same string without touching the connection.
         if (!this.readText)
         {
            readText();
            this.readText = true;
         }
         return this.text;
      }
      
      /**
      * This method returns the number of the status code returned
      * by the server.
      * @return an <code>int</code> with the status code returned by
      *    the server.
      */
      public int getStatusCode()
      {
         return this.statusCode;
      }
      
      /**
      * This method returns the status message returned by the server
      * as a <code>String</code>.
      * @return a <code>String</code> with the status message returned
      *    by the server.
      */
      public String getStatusMessage()
      {
         return this.statusMessage;
      }

      /**
      * This method returns a String representation of this object.
      * @return the data members of this object as a <code>String</code>.
      */
      public String toString()
      {
         StringBuffer result = new StringBuffer();

         result.append("NNTPClientImpl[");
         result.append("text=");
         // getText() reads the rest of the reply from the socket if it has not been read yet, so
         // printing a response can consume the stream.
         result.append(getText());
         result.append(", line count=");
         result.append(getLineCount());
         result.append(", status code=");
         result.append(getStatusCode());
         result.append(", status message=");
         result.append(getStatusMessage());
         result.append("]");

         return result.toString();
      }
   }

   /**
   * This method contains test cases for the NNTPClientImpl class.
   */
   public static void test()
   {
      System.out.println("start of test cases for NNTPClientImpl...");
  
      // save today's date for later testing
      Date today = new Date();

      // make a new, unconnected client
      NNTPClient client = new NNTPClientImpl();
  
      try
      {
         try
         {
            // try and connect to an invalid address, 
            // should get an NNTPConnectException
            System.out.println("connecting to an invalid server...");
            client.connect("unknown.host", 119);
            // assert only runs when assertions are enabled with -ea. Without it, these checks do
            // nothing.
            assert(false);
         }
         catch (NNTPConnectException exception)
         {
            // we should get an NNTPConnectException, good...
            System.out.println("Caught NNTPConnectException as expected...");
         }
         catch (Exception exception)
         {
            exception.printStackTrace();
            assert(false);
         }
     
         // we shouldn't be connected at this point...
         assert(!client.isConnected());
        
         // connect to localhost
         System.out.println("connecting to a valid NNTP server...");
         client.connect("localhost", 119);
        
         // make sure we're connected
         assert(client.isConnected());
     
         // test getNewsgroupList()
         System.out.println("reading the list of newsgroups from the server..."); 
         NewsgroupList newsgroupList = client.getNewsgroupList();

         if (newsgroupList.getSize() > 0)
         {
            // This is the last group in sorted order.
            Newsgroup newsgroup = newsgroupList.get(newsgroupList.getSize() - 1);
            System.out.println("first group = " + newsgroupList.get(0));
            System.out.println("last group = " + newsgroup);

            if (client.isPostingAllowed() && newsgroup.isPostingAllowed())
            {
               MessageHeader header = new MessageHeader();
               header.addHeader("From", NaN.APP_NAME + " " + NaN.APP_VERSION);
               header.addHeader("Subject", "Test Message at " + new Date());
               header.addHeader("Newsgroups", newsgroup.getName());
               boolean posted = client.post(
                  new Message(header, "Test Post in NNTPClientImpl.test()...")
               );
               assert(posted);
               
               // test getMessagesSince()
               System.out.println("testing getMessagesSince()...");
               Iterator messageIds = client.getMessagesSince(newsgroup, today);
               while (messageIds.hasNext())
               {
                  String messageId = (String)messageIds.next();
                  System.out.println("new message id in group " + newsgroup.getName() +
                     " = " + messageId);
               }
            }

            // test getNewsgroupsSince()
            System.out.println("testing getNewsgroupsSince()...");
            // 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, or seven days, which still fits in an int.
            // A four-week span (2,419,200,000) would already overflow before the long subtraction.
            NewsgroupList newGroups = client.getNewsgroupsSince(
               new Date(new Date().getTime() - (1000 * 60 * 60 * 24 * 7))
            );
            for (int i = 0; i < newGroups.getSize(); i++)
            {
               Newsgroup newGroup = newGroups.get(i);
               System.out.println("new newsgroup = " + newGroup.getName());
            }

            // select the newsgroup
            System.out.println("Selecting newsgroup " + newsgroup);
            // Called outside assert, so the group is selected with assertions off too.
            boolean selected = client.selectNewsgroup(newsgroup);
            assert(selected);

            // Article fetches are tested only when the group reports more than one article number.
            if (newsgroup.getLastArticle() > newsgroup.getFirstArticle())
            {
               // get the header for the first message in the newsgroup
               MessageHeader header = null;
               Message message = null;
               int articleNumber = newsgroup.getFirstArticle();

               System.out.println("retrieving the header of message " +
                  articleNumber + " from group " + newsgroup.getName());
               try
               {
                  header = client.getHeader(articleNumber);
               }
               catch (InvalidArticleException exception)
               {
                  assert(false);
               }

               // get the message id
               String messageId = header.getValue("message-id");

               // get the body of the message
               System.out.println("retrieving the body of message with id '" +
                  messageId + "' from group " + newsgroup.getName());
               try
               {
                  message = client.getMessage(messageId, header);
               }
               catch (InvalidArticleException exception)
               {
                  assert(false);
               }

               // print the message headers and body
               System.out.println("Message Headers:\n" + header.getHeaders());
               System.out.println("Message Body:\n" + message.getBody());

               // test getHeader(String)
               System.out.println("testing getHeader(String)...");
               try
               {
                  header = client.getHeader(messageId);
                  assert (header != null);
               }
               catch (InvalidArticleException exception)
               {
                  assert(false);
               }

               // test getMessage(int)
               System.out.println("testing getMessage(int)...");
               try
               {
                  message = client.getMessage(articleNumber);
                  assert(message != null);
                  assert(message.getBody() != null);
                  assert(message.getHeader() != null);
               }
               catch (InvalidArticleException exception)
               {
                  assert(false);
               }
              
               // test getMessage(String)
               System.out.println("testing getMessage(String)...");
               try
               {
                  message = client.getMessage(messageId);
                  assert(message != null);
                  assert(message.getBody() != null);
                  assert(message.getHeader() != null);
               }
               catch (InvalidArticleException exception)
               {
                  assert(false);
               }
              
               // test getMessage(int, MessageHeader)
               System.out.println("testing getMessage(int, MessageHeader)...");
               try
               {
                  message = client.getMessage(articleNumber, header);
                  assert(message != null);
                  assert(message.getBody() != null);
                  assert(message.getHeader() != null);
               }
               catch (InvalidArticleException exception)
               {
                  assert(false);
               }
  
               // test invalid getHeader(int)
               System.out.println("testing invalid getHeader(int)...");
               // Twenty past the last reported article, so the server should reject it.
               articleNumber = newsgroup.getLastArticle() + 20;
               try
               {
                  client.getHeader(articleNumber);
                  assert(false);
               }
               catch (InvalidArticleException exception)
               {
                  System.out.println("caught InvalidArticleException as expected...");
               }

               // test invalid getMessage(int)
               System.out.println("testing invalid getMessage(int)...");
               try
               {
                  client.getMessage(articleNumber);
                  assert(false);
               }
               catch (InvalidArticleException exception)
               {
                  System.out.println("caught InvalidArticleException as expected...");
               }
              
               // test invalid getHeader(String)
               messageId = "<stupid.messageId.that.better." +
                  "not.be.valid>";
               System.out.println("testing invalid getHeader(String)...");
               try
               {
                  client.getHeader(messageId);
                  assert(false);
               }
               catch (InvalidArticleException exception)
               {
                  System.out.println("caught InvalidArticleException as expected...");
               }

               // test invalid getMessage(String)
               System.out.println("testing invalid getMessage(String)...");
               try
               {
                  client.getMessage(messageId);
                  assert(false);
               }
               catch (InvalidArticleException exception)
               {
                  System.out.println("caught InvalidArticleException as expected...");
               }
            }
         }

         // select an invalid newsgroup, make sure we get back false
         Newsgroup newsgroup = new Newsgroup(
            "invalid.name.xxx.wontbehere.ihope", 
            false,
            Newsgroup.ALL_MESSAGES
         );
         System.out.println("selecting (hopefully) invalid newsgroup " + newsgroup);
         // A GROUP that the server rejects must give false, not an exception.
         boolean selected = client.selectNewsgroup(newsgroup);
         assert(!selected);
         
         // disconnect from the server
         System.out.println("disconnecting from the server...");
         client.disconnect();

         // make sure we're disconnected
         assert(!client.isConnected());
      }
      catch (Exception exception)
      {
         // caught an exception in the test cases, this is bad
         exception.printStackTrace();
         assert(false);
      }
      
      System.out.println("end of test cases for NNTPClientImpl...");
   }
}

/*
 * Builds model objects (server settings, user settings, newsgroups and newsgroup lists, message
 * headers, messages, licenses and attachments) from dom4j XML trees. Every parser follows one
 * pattern: check that the element's name matches the expected tag, or else log an error and throw
 * XMLParseException; walk the direct child nodes, skip anything that is not an element, and pick a
 * setter by tag name, logging a warning for unknown tags. Nested structures reuse the private
 * Element-based parsers, so a newsgroup list calls the newsgroup parser for each child, and a
 * message calls the header and attachment parsers. The public Document overloads just pass in the
 * root element, and the class holds no state and offers only static methods.
 */
package nan.model;

import java.util.Date;

import nan.exception.XMLParseException;
import nan.tools.EventLogger;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * XMLFactory is a class that converts an XML document (dom4j.Document) into
 * a more specific type of object (like MessageHeader).
 *
 */
public class XMLFactory
{
   /**
    * private constructor
    */
   private XMLFactory()
   {
   }

   /**
    * parseSSHElements
    *  parse the ssh part of a serversettings
    *
    * @param elem the ssh elem
    * @param set the serverSettings to add too
    */
   private static void parseSSHElements(Element elem, ServerSettings set)
   {
      // nodeCount counts every direct child node, including whitespace text and comments, so the
      // index walk needs the instanceof filter below to reach only elements.
      for (int i = 0; i < elem.nodeCount(); i++)
      {
         Node n = elem.node(i);

         if (n instanceof Element)
         {
            Element e = (Element) n;
            String tag = e.getName();

            // The try covers the whole dispatch for one child element, so a bad number logs an
            // error and skips just that child; the loop carries on with the next sibling, and
            // values already set stay in place.
            try
            {
               if (tag.equals(ServerSettings.XML_SSH_SERVER))
               {
                  set.setSSHServer(e.getText());
               }
               else if (tag.equals(ServerSettings.XML_SSH_PORT))
               {
                  // Integer.parseInt does not trim, so text such as " 22 " or an empty element
                  // throws and lands in the catch below, leaving the port as it was.
                  set.setSSHPort(Integer.parseInt(e.getText()));
               }
               else if (tag.equals(ServerSettings.XML_SSH_USERNAME))
               {
                  set.setUsername(e.getText());
               }
               else if (tag.equals(ServerSettings.XML_USE_TUNNEL))
               {
                  // parse the tunnel stuff
                  for (int j = 0; j < e.nodeCount(); j++)
                  {
                     // The tunnel element carries its own children; only the local port tag is
                     // recognised at this level, and any other child element is warned about and
                     // ignored.
                     Node n2 = e.node(j);

                     if (n2 instanceof Element)
                     {
                        Element e2 = (Element) n2;
                        String tag2 = e2.getName();

                        if (tag2.equals(ServerSettings.XML_LOCAL_PORT))
                        {
                           // The port is parsed before the flag is set, so text like "abc" throws
                           // before setUseSSH runs and this element leaves the SSH flag untouched.
                           int p = Integer.parseInt(e2.getText());
                           // SSH is switched on only when a local port child parses; an empty
                           // tunnel element enables nothing.
                           set.setUseSSH(true);
                           set.setLocalPort(p);
                        }
                        else
                        {
                           EventLogger.getInstance().logWarning(
                                 "Unknown XML TAG "
                                       + tag2
                                       + " seen in XMLFactory.parseSSHElements()...");
                        }
                     }
                  }
               }
               else if (tag.equals(ServerSettings.XML_USE_REMOTE_SAVE))
               {
                  // parse the remote-save stuff
                  for (int j = 0; j < e.nodeCount(); j++)
                  {
                     Node n2 = e.node(j);

                     if (n2 instanceof Element)
                     {
                        Element e2 = (Element) n2;
                        String tag2 = e2.getName();

                        if (tag2.equals(ServerSettings.XML_DIRECTORY))
                        {
                           // Unlike the tunnel branch, nothing here can throw, so any directory
                           // child enables SSH even when its text is empty.
                           set.setUseSSH(true);
                           set.setDirectory(e2.getText());
                        }
                        else
                        {
                           EventLogger.getInstance().logWarning(
                                 "Unknown XML TAG "
                                       + tag2
                                       + " seen in XMLFactory.parseSSHElements()...");
                        }
                     }
                  }
               }
               else
               {
                  // Unknown direct children of the SSH element are reported but do not stop
                  // parsing of the remaining siblings.
                  EventLogger.getInstance().logWarning(
                        "Unknown XML TAG " + tag
                              + " seen in XMLFactory.parseSSHElements()...");
               }
            }
            catch (NumberFormatException nfe)
            {
               // The message names neither the tag nor the bad text, so the log alone cannot tell
               // which field failed.
               EventLogger
                     .getInstance()
                     .logError(
                           "NumberFormatException during XMLFactory.parseSSHElements()...");
            }
         }
      }
   }

   /**
    * getServerSettings
    *  get the settings for a server
    *
    * @param doc the xml document
    * @return the serversettings
    * @throws XMLParseException thrown if error parsing
    */
   public static ServerSettings getServerSettings(Document doc)
         throws XMLParseException
   {
      // The root is examined directly; a document for another model type fails the name check
      // below rather than being searched for a matching subtree.
      Element root = doc.getRootElement();
      ServerSettings set = new ServerSettings();

      // String.equals is case-sensitive, so a root whose name differs from the constant only in
      // letter case is rejected.
      if (root.getName().equals(ServerSettings.XML_TAG))
      {
         for (int i = 0; i < root.nodeCount(); i++)
         {
            Node n = root.node(i);

            if (n instanceof Element)
            {
               Element e = (Element) n;
               String tag = e.getName();

               // Each occurrence of a repeated tag calls its setter again, in document order.
               if (tag.equals(ServerSettings.XML_NEWS_SERVER))
               {
                  set.setNewsServer(e.getText());
               }
               else if (tag.equals(ServerSettings.XML_NEWS_PORT))
               {
                  // The news port has its own guard, so a bad value such as "119x" logs an error
                  // and leaves the port at whatever the freshly constructed ServerSettings holds,
                  // while the other children are still read.
                  try
                  {
                     set.setNewsPort(Integer.parseInt(e.getText()));
                  }
                  catch (NumberFormatException nfe)
                  {
                     EventLogger
                           .getInstance()
                           .logError(
                                 "NumberFormatException during XMLFactory.getServerSettings()...");
                  }
               }
               else if (tag.equals(ServerSettings.XML_USE_SSH))
               {
                  // The SSH subtree is handed to parseSSHElements, which catches its own number
                  // errors, so nothing under it can make this method fail.
                  XMLFactory.parseSSHElements(e, set);
               }
               else
               {
                  EventLogger.getInstance().logWarning(
                        "Unknown XML TAG " + tag + " seen in "
                              + "XMLFactory.getServerSettings()...");
               }
            }
         }
      }
      else
      {
         EventLogger.getInstance().logError(
               "Unable to parse XML Document in "
                     + "XMLFactory.geetServerSettings()...");

         // Thrown only after logging; the partly built object is discarded and never returned.
         throw new XMLParseException();
      }

      return set;
   }

   /**
    * getUserSettings
    *  converts the document to a UserSettings object
    *
    * @param doc the xml document
    * @return the usersettings object
    * @throws XMLParseException thrown if error parsing
    */
   public static UserSettings getUserSettings(Document doc)
         throws XMLParseException
   {
      Element root = doc.getRootElement();
      UserSettings usr = new UserSettings();

      // Every user field is plain text, so the root name check is the only way this method can
      // fail.
      if (root.getName().equals(UserSettings.XML_TAG))
      {
         for (int i = 0; i < root.nodeCount(); i++)
         {
            Node n = root.node(i);

            if (n instanceof Element)
            {
               Element e = (Element) n;
               String tag = e.getName();

               if (tag.equals(UserSettings.XML_NAME))
               {
                  usr.setName(e.getText());
               }
               else if (tag.equals(UserSettings.XML_EMAIL))
               {
                  usr.setEmail(e.getText());
               }
               else if (tag.equals(UserSettings.XML_SIGNATURE))
               {
                  // dom4j's getText returns only the element's own text nodes, without recursing
                  // into child elements, so markup nested inside the signature element is not
                  // included.
                  usr.setSignature(e.getText());
               }
               else
               {
                  EventLogger.getInstance().logWarning(
                        "Unknown XML TAG " + tag + " seen in "
                              + "XMLFactory.getUserSettings()...");
               }
            }
         }
      }
      else
      {
         EventLogger.getInstance().logError(
               "Unable to parse XML Document in "
                     + "XMLFactory.getUserSettings()...");

         throw new XMLParseException();
      }

      return usr;
   }

   /**
    * getNewsgroup
    *  gets a newsgroup object from a XMl subtree
    *
    *
    * @param elem the element
    * @return the newsgroup object
    * @throws XMLParseException thrown if error parsing
    */
   private static Newsgroup getNewsgroup(Element elem) throws XMLParseException
   {
      // The object is created before the name check, but on a mismatch it is dropped, because the
      // exception is thrown instead of a return.
      Newsgroup ng = new Newsgroup();

      if (elem.getName().equals(Newsgroup.XML_TAG))
      {
         for (int i = 0; i < elem.nodeCount(); i++)
         {
            Node n = elem.node(i);

            if (n instanceof Element)
            {
               Element e = (Element) n;
               String tag = e.getName();

               if (tag.equals(Newsgroup.XML_NAME))
               {
                  ng.setName(e.getText());
               }
               else if (tag.equals(Newsgroup.XML_FIRST_ARTICLE))
               {
                  // The numeric fields have no local catch; NumberFormatException is unchecked, so
                  // text like "12a" propagates to the caller as that exception, not as
                  // XMLParseException.
                  ng.setFirstArticle(Integer.parseInt(e.getText()));
               }
               else if (tag.equals(Newsgroup.XML_LAST_ARTICLE))
               {
                  ng.setLastArticle(Integer.parseInt(e.getText()));
               }
               else if (tag.equals(Newsgroup.XML_NEXT_ARTICLE))
               {
                  ng.setNextArticle(Integer.parseInt(e.getText()));
               }
               else if (tag.equals(Newsgroup.XML_POSTING_ALLOWED))
               {
                  // Boolean.valueOf yields true only for "true" in any letter case; "yes", "1" or
                  // an empty element all give false.
                  ng.setPostingAllowed((Boolean.valueOf(e.getText())));
               }
               else if (tag.equals(Newsgroup.XML_UPDATED))
               {
                  // The text is read as milliseconds since the epoch, so "0" gives the epoch
                  // instant itself; a non-numeric value throws NumberFormatException out of this
                  // method.
                  ng.setUpdated(new Date(Long.parseLong(e.getText())));
               }
               else if (tag.equals(Newsgroup.XML_MESSAGES))
               {
                  // Parsed like the article numbers, with the same unguarded NumberFormatException
                  // on bad text.
                  ng.setMessages(Integer.parseInt(e.getText()));
               }
               else
               {
                  EventLogger.getInstance().logWarning(
                        "Unknown XML TAG " + tag + " seen in "
                              + "XMLFactory.getNewsgroup()...");
               }
            }
         }
      }
      else
      {
         EventLogger.getInstance().logError(
               "Unable to parse XML Document in " + "XMLFactory.getNewsgroup()...");

         throw new XMLParseException();
      }

      return ng;
   }

   /**
    * getNewsgroup
    *  gets a newsgroup object from an XML document
    *
    *
    * @param doc the document
    * @return the newsgroup
    * @throws XMLParseException thrown if error parsing
    */
   public static Newsgroup getNewsgroup(Document doc) throws XMLParseException
   {
      // The root element must itself be the newsgroup tag; the private overload performs that
      // check.
      return XMLFactory.getNewsgroup(doc.getRootElement());
   }

   /**
    * getNewsgroupList
    *  gets a newsgrouplist from an XML document
    *
    * @param doc the document
    * @return the newsgrouplist
    * @throws XMLParseException thrown if error parsing
    */
   public static NewsgroupList getNewsgroupList(Document doc)
         throws XMLParseException
   {
      Element root = doc.getRootElement();
      NewsgroupList list = new NewsgroupList();

      if (root.getName().equals(NewsgroupList.XML_TAG))
      {
         for (int i = 0; i < root.nodeCount(); i++)
         {
            Node n = root.node(i);

            if (n instanceof Element)
            {
               Element e = (Element) n;
               String tag = e.getName();

               // The list's own timestamp uses the same milliseconds-since-epoch form as a
               // newsgroup's, and bad text throws NumberFormatException out of the method.
               if (tag.equals(NewsgroupList.XML_UPDATED))
               {
                  list.setUpdated(new Date(Long.parseLong(e.getText())));
               }
               else if (tag.equals(Newsgroup.XML_TAG))
               {
                  // Each newsgroup child is parsed by the private overload; an exception from any
                  // one group aborts the whole list, and nothing is returned.
                  Newsgroup g = XMLFactory.getNewsgroup(e);
                  // Groups are added in document order.
                  list.add(g);
               }
               else
               {
                  EventLogger.getInstance().logWarning(
                        "Unknown XML TAG " + tag + " seen in "
                              + "XMLFactory.getNewsgroupList()...");
               }
            }
         }
      }
      else
      {
         EventLogger.getInstance().logError(
               "Unable to parse XML Document in "
                     + "XMLFactory.getNewsgroupList()...");

         throw new XMLParseException();
      }

      return list;
   }

   /**
    * getMessageHeader
    *  gets a message header from an XML DOM tree
    *
    *
    * @param elem the element
    * @return the messageheader
    * @throws XMLParseException thrown if error parsing
    */
   private static MessageHeader getMessageHeader(Element elem)
         throws XMLParseException
   {
      MessageHeader head = new MessageHeader();

      if (elem.getName().equals(MessageHeader.XML_TAG))
      {
         for (int i = 0; i < elem.nodeCount(); i++)
         {
            Node n = elem.node(i);

            if (n instanceof Element)
            {
               Element e = (Element) n;
               String tag = e.getName();

               if (tag.equals(MessageHeader.XML_HEADER))
               {
                  // Both parts are reset for every header element, so a name from one header
                  // element never pairs with a value from another.
                  String name = null;
                  String value = null;

                  for (int j = 0; j < e.nodeCount(); j++)
                  {
                     Node n2 = e.node(j);

                     if (n2 instanceof Element)
                     {
                        Element e2 = (Element) n2;
                        String t2 = e2.getName();

                        if (t2.equals(MessageHeader.XML_NAME))
                        {
                           // If a header element holds several name children, the later one
                           // replaces the earlier; the same applies to values.
                           name = e2.getText();
                        }
                        else if (t2.equals(MessageHeader.XML_VALUE))
                        {
                           value = e2.getText();
                        }
                        else
                        {
                           EventLogger.getInstance().logWarning(
                                 "Unknown XML TAG " + t2 + " seen in "
                                       + "XMLFactory.getMessageHeader()...");
                        }
                     }
                  }

                  // A header element missing either its name or its value is dropped silently,
                  // with no warning logged.
                  if (name != null && value != null)
                  {
                     head.addHeader(name, value);
                  }
               }
               else if (tag.equals(MessageHeader.XML_READ))
               {
                  // Same Boolean.valueOf rule as elsewhere: anything but "true", ignoring case,
                  // marks the header unread.
                  head.setRead(Boolean.valueOf(e.getText()));
               }
               else
               {
                  EventLogger.getInstance().logWarning(
                        "Unknown XML TAG " + tag + " seen in "
                              + "XMLFactory.getMessageHeader()...");
               }
            }
         }
      }
      else
      {
         EventLogger.getInstance().logError(
               "Unable to parse XML Document in "
                     + "XMLFactory.getMessageHeader()...");

         throw new XMLParseException();
      }

      return head;
   }

   /**
    * getMessageHeader
    *  gets a message header from an XML document
    *
    * @param doc the document
    * @return the messageheader
    * @throws XMLParseException thrown if error parsing
    */
   public static MessageHeader getMessageHeader(Document doc)
         throws XMLParseException
   {
      // Delegates with the document root, so a message document whose root is the message tag is
      // rejected here; use getMessage for those.
      return XMLFactory.getMessageHeader(doc.getRootElement());
   }

   /**
    * getMessage()
    * gets a message from an xml Document
    *
    *
    * @param doc the document
    * @return the message
    * @throws XMLParseException thrown if error parsing
    */
   public static Message getMessage(Document doc) throws XMLParseException
   {
      Element root = doc.getRootElement();
      Message msg = new Message();

      if (root.getName().equals(Message.XML_TAG))
      {
         for (int i = 0; i < root.nodeCount(); i++)
         {
            Node n = root.node(i);

            if (n instanceof Element)
            {
               Element e = (Element) n;
               String tag = e.getName();

               // The header child goes through the private Element overload; a second header
               // element calls setHeader again.
               if (tag.equals(MessageHeader.XML_TAG))
               {
                  MessageHeader head = getMessageHeader(e);
                  msg.setHeader(head);
               }
               else if (tag.equals(Message.XML_BODY))
               {
                  // The body is taken as the element's direct text; child elements inside it are
                  // not included.
                  msg.setBody(e.getText());
               }
               else if (tag.equals(Attachment.XML_TAG))
               {
                  // Any number of attachment elements may appear, and each one is parsed and added
                  // in document order; a malformed one throws XMLParseException out of the whole
                  // message parse.
                  Attachment a = getAttachment(e);
                  msg.addAttachment(a);
               }
               else
               {
                  EventLogger.getInstance().logWarning(
                        "Unknown XML TAG " + tag + " seen in "
                              + "XMLFactory.getMessage()...");
               }
            }
         }
      }
      else
      {
         EventLogger.getInstance().logError(
               "Unable to parse XML Document in " + "XMLFactory.getMessage()...");

         throw new XMLParseException();
      }

      return msg;
   }

   /**
    * getLicense
    *  gets a license from an XML document
    *
    * @param doc the xml document
    * @return a license
    * @throws XMLParseException thrown if error parsing
    */
   public static License getLicense(Document doc) throws XMLParseException
   {
      Element root = doc.getRootElement();
      License l = new License();

      // The license parser compares against literal tag names rather than constants, so this
      // method and whatever writes license XML must use the same strings.
      if (root.getName().equals("license"))
      {
         for (int i = 0; i < root.nodeCount(); i++)
         {
            Node n = root.node(i);

            if (n instanceof Element)
            {
               Element e = (Element) n;
               String tag = e.getName();

               if (tag.equals("name"))
               {
                  l.setName(e.getText());
               }
               else if (tag.equals("accepted"))
               {
                  // Only "true", in any letter case, counts as accepted; a missing accepted
                  // element leaves the value the new License was constructed with.
                  l.setAccepted(Boolean.valueOf(e.getText()));
               }
               else if (tag.equals("date"))
               {
                  // The date is milliseconds since the epoch; non-numeric text throws
                  // NumberFormatException straight out of this method, past the warning branches.
                  long lg = Long.parseLong(e.getText());
                  Date dt = new Date(lg);

                  l.setDate(dt);
               }
               else
               {
                  EventLogger.getInstance().logWarning(
                        "Unknown XML TAG " + tag + " seen in "
                              + "XMLFactory.getLicense()...");
               }
            }
         }
      }
      else
      {
         EventLogger.getInstance().logError(
               "Unable to parse XML Document in " + "XMLFactory.getLicense()...");

         throw new XMLParseException();
      }

      return l;
   }

   /**
    * getAttachment
    *  reads an attachment from an xml document
    *
    *
    * @param elem the element
    * @return the attachment
    * @throws XMLParseException thrown if error parsing
    */
   private static Attachment getAttachment(Element elem) throws XMLParseException
   {
      // The attachment is created before the name check but is returned only when the element's
      // name matches.
      Attachment att = new Attachment();

      if (elem.getName().equals(Attachment.XML_TAG))
      {
         for (int i = 0; i < elem.nodeCount(); i++)
         {
            Node n = elem.node(i);

            if (n instanceof Element)
            {
               Element e = (Element) n;
               String tag = e.getName();

               if (tag.equals(Attachment.XML_NAME))
               {
                  att.setName(e.getText());
               }
               else if (tag.equals(Attachment.XML_DATA))
               {
                  // The data is stored exactly as the element's text; this method does not decode
                  // it.
                  att.setData(e.getText());
               }
               else
               {
                  EventLogger.getInstance().logWarning(
                        "Unknown XML TAG " + tag + " seen in "
                              + "XMLFactory.getAttachment()...");
               }
            }
         }
      }
      else
      {
         EventLogger.getInstance().logError(
               "Unable to parse XML Document in "
                     + "XMLFactory.getAttachment()...");

         throw new XMLParseException();
      }

      return att;
   }

   /**
    * getAttachment
    *  turns an xml document into an attachment
    *
    * @param doc the document
    * @return the attachment it describes
    * @throws XMLParseException thrown if xml can't be parsed
    */
   public static Attachment getAttachment(Document doc)
         throws XMLParseException
   {
      // Wraps the private overload, which needs the document root to be the attachment tag itself.
      return XMLFactory.getAttachment(doc.getRootElement());
   }
}

package nan.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import nan.tools.EventLogger;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** This class represents a message from the server, and consists of a
 * MessageHeader and a body. It can contain UUEncoded attachments.
 **/
public class Message implements XMLSerializable, Transposer, Selected {
    private MessageHeader header;
    private String body;
    /**
     * Never null; holds only Attachment objects, in insertion order.
     */
    private List attachments = new ArrayList();

    // Constants for XML serialization.
    public static final String XML_TAG = "message";
    public static final String XML_BODY = "body";

    /** Create a new Message with a given header and body. **/
    public Message(MessageHeader header, String body) {
        this.header = header;
        
        // A null body becomes "" here, but the no-arg constructor and setBody can still leave it
        // null. getQuotedBody and toXML need a non-null body.
        if (body == null) {
            this.body = "";
        } else {
            this.body = body;
        }
    }

    /** Create a new Message with no header or body. This is only
     * necessary to make Message objects transposable and serializable.
     **/
    public Message() {
    }

    /** Get this message's body, but quoting each line with "> ". This
     * function also prepends the body with 2 newlines, for easy
     * placement to the top of a reply.
     **/
    public String getQuotedBody() {
        // Example: body "hi\nyo" gives "\n\n> hi\n> yo\n". An empty body gives just the two
        // newlines.
        StringBuffer buffer = new StringBuffer();

        // Prepend two newlines.
        buffer.append('\n');
        buffer.append('\n');

        try {
            BufferedReader tokenizer = new BufferedReader(new StringReader(getBody()));
            String line;
            while ((line = tokenizer.readLine()) != null) {
                // Quote this line, and newline at the end.
                buffer.append('>');
                buffer.append(' ');
                buffer.append(line);
                buffer.append('\n');
            }
        } catch (IOException e) {
            // This should never happen.
            EventLogger.getInstance().logError("IOException during Message.getQuotedBody()...");
        }

        return buffer.toString();
    }

    /** Get this message's body. **/
    public String getBody() {
        return body;
    }

    /** Set this message's body. **/
    public void setBody(String body) {
        this.body = body;
    }

    /** Get this message's MessageHeader. **/
    public MessageHeader getHeader() {
        return header;
    }

    /** Set or replace this message's MessageHeader. **/
    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    /**
     * Read state lives in the header, so a header must be set before this is called.
     */
    public boolean isRead() {
        return header.isRead();
    }

    public void setRead(boolean read) {
        header.setRead(read);
    }

    /** Get the number of attachments this message has. **/
    public int getAttachmentCount() {
        return attachments.size();
    }

    /** Add an UUEncoded attachment to this message. These will appear
     * in the order they are added and can be retrieved with
     * getAttachment().
     **/
    public void addAttachment(Attachment a) {
        attachments.add(a);
    }

    /** Remove an attachment from this message and return it. Throws
     * IndexOutOfBoundsException if the index is invalid.
     **/
    public Attachment removeAttachment(int index)
        throws IndexOutOfBoundsException {
        return (Attachment) attachments.remove(index);
    }

    /** Get an attachment to this message. Throws
     * IndexOutOfBoundsException if the index is invalid.
     **/
    public Attachment getAttachment(int index)
        throws IndexOutOfBoundsException {
        if (index < 0 || index >= attachments.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // We don't check to make sure that the attachement object is
        // actually an instanceof Attachment, because only Message can
        // add elements to it.
        return (Attachment) attachments.get(index);
    }

    public Document toXML() {
        Document doc = DocumentHelper.createDocument();

        Element root = doc.addElement(XML_TAG);
        
        // Serialize the header as a child of this element.
        Element headerElement = header.toXML().getRootElement();
        // The header's element is moved out of the document built by header.toXML() and into this
        // one.
        headerElement.setParent(null);
        root.add(headerElement);
        root.addElement(XML_BODY).setText(getBody());

        // Add attachment children.
        for (int i = 0; i < getAttachmentCount(); i++) {
            // Attachments follow the body, in index order, each as its own element.
            Element attachmentElement = getAttachment(i).toXML().getRootElement();
            attachmentElement.setParent(null);
            root.add(attachmentElement);
        }

        return doc;
    }

    /**
     * Shares, rather than copies, the header, body and attachment list, so adding an attachment to
     * either Message afterward shows in both.
     */
    public void transpose(Object obj) {
        if (obj instanceof Message) {
            Message message = (Message) obj;

            header = message.header;
            body = message.body;
            attachments = message.attachments;
        }
    }

    /**
     * Shows only the sender name from MessageHeader.toString(), which needs a From header.
     */
    public String toString() {
        return header.toString();
    }
}

package nan.model;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import nan.exception.NoSuchHeaderException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** This class represents a message header for a news article. 
 *
 * Headers are case insensitive: lookups ignore the case of the field.
 */
public class MessageHeader implements XMLSerializable, Transposer, Selected {
    // Headers keyed by the field in lowercase, to preserve the
    // case-insensitivity.
    private Map headers = new Hashtable();
    /**
     * Read flag; written as the first child element in toXML.
     */
    private boolean read;

    // Constants for XML serialization.
    public static final String XML_TAG = "message-header";
    public static final String XML_HEADER = "header";
    public static final String XML_NAME = "name";
    public static final String XML_VALUE = "value";
    public static final String XML_READ = "read";

    /** Add a header to this message's header. 
     *
     * If a header with the same field exists already, it is left
     * unchanged.
     **/
    public void addHeader(String field, String value) {
        // Keep only the first header for each field.
        String key = field.toLowerCase();
        // Stored with the field's original case: addHeader("Subject", "hi") stores "Subject: hi"
        // under the key "subject".
        String header = field + ": " + value;
        // Later duplicates of a field, in any letter case, are silently dropped.
        if (!headers.containsKey(key)) {
            headers.put(key, header);
        }
    }

    /** Get a header. If none exists matching the field, throws
     * NoSuchHeaderException.
     *
     * @param field The field portion of the header to look for.
     * @return The entire header (including the field portion).
     */
    public String getHeader(String field)
        throws NoSuchHeaderException {
        String key = field.toLowerCase();
        if (headers.containsKey(key)) {
            return (String) headers.get(key);
        } else {
            throw new NoSuchHeaderException();
        }
    }

    /** Get the value of a header based on its field identifier. If
     * none exists matching the field, throws
     * NoSuchHeaderException.
     *
     * @param field The field portion of the header to look for.
     * @return The value portion of the header.
     */
    public String getValue(String field)
        throws NoSuchHeaderException {
        String header = getHeader(field);
        // Skips the first colon and the space after it: "From: a@b" gives "a@b".
        return header.substring(header.indexOf(':') + 2);
    }

    /** Replace a header. If no header exists matching the field,
     * throws NoSuchHeaderException.
     *
     * @param field The field portion of the header to replace.
     * @param value The new value for this header.
     */
    public void replaceHeader(String field, String value)
        throws NoSuchHeaderException {
        String key = field.toLowerCase();
        if (!headers.containsKey(key)) {
            throw new NoSuchHeaderException();
        } else {
            // Removed first because addHeader keeps an existing entry; the stored field then takes
            // the case passed here.
            headers.remove(key);
            addHeader(field, value);
        }
    }

    /** Determine whether a header with the given field exists in
     * this MessageHeader.
     **/
    public boolean containsHeader(String field) {
        String key = field.toLowerCase();
        return headers.containsKey(key);
    }

    /** Get all the headers in this MessageHeader, in the form
     * field: value, one per line. The order in which these headers
     * appear in this method's return value is unknown.
     **/
    public String getHeaders() {
        StringBuffer buffer = new StringBuffer();
        // Hashtable iteration order is unspecified, so header order may differ from the article.
        for (Iterator i = headers.values().iterator(); i.hasNext();) {
            buffer.append((String) i.next());
            buffer.append('\n');
        }
        return buffer.toString();
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Document toXML() {
        Document doc = DocumentHelper.createDocument();

        Element root = doc.addElement(XML_TAG);

        // The status of this header.
        root.addElement(XML_READ).setText("" + isRead());

        // Each header has an element with child elements NAME and
        // VALUE (the former does not include the ': ' characters).
        for (Iterator i = headers.values().iterator(); i.hasNext();) {
            String h = (String) i.next();
            // Split at the first colon; the value starts two characters later, after ": ".
            int colon = h.indexOf(':');

            String name = h.substring(0, colon);
            String value = h.substring(colon + 2);

            Element header = root.addElement(XML_HEADER);

            header.addElement(XML_NAME).setText(name);
            header.addElement(XML_VALUE).setText(value);
        }

        return doc;
    }
    
    public void transpose(Object obj) {
        if (obj instanceof MessageHeader) {
            MessageHeader header = (MessageHeader) obj;
            
            // Shares the other header's map, so later changes to either show in both.
            headers = header.headers;
            read = header.read;
        }
    }
    
    /**
     * Example: From value "\"A B\" <a@b>" drops " <a@b>", then the first and last characters,
     * giving "A B". With no space past index 0 the whole value is kept. Throws
     * NoSuchHeaderException without a From header.
     */
    public String toString() {
        // Drop the last space-separated part of the FROM value, then any surrounding quotes
        String from = getValue("from");
        int index = from.lastIndexOf(' ');
        if(index > 0) {
            from = from.substring(0, index);
        }
        if(from.charAt(0) == '\"') {
            from = from.substring(1, from.length() - 1);
        }
        return from;
    }
}

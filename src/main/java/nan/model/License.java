package nan.model;

import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Represents the user's acceptance of a license. **/
public class License implements XMLSerializable, Transposer {
    /**
     * Records one decision: which license, whether it was accepted, and when.
     */
    private String name;
    private boolean accepted;
    private Date date;

    // Constants for XML serialization.
    public static final String XML_TAG = "license";
    public static final String XML_NAME = "name";
    public static final String XML_ACCEPTED = "accepted";
    public static final String XML_DATE = "date";

    /** Construct a new License with a name, the user's acceptance,
     * and the date on which the user made this choice.
     **/
    public License(String name, boolean accepted, Date date) {
        this.name = name;
        this.accepted = accepted;
        this.date = date;
    }

    /** Construct an empty License. **/
    protected License() {
    }

    /** Get this license's name. **/
    public String getName() {
        return name;
    }

    /** Set this license's name. This is also set in the constructor. **/
    public void setName(String name) {
        this.name = name;
    }

    /** Get the user's acceptance of this license. **/
    public boolean wasAccepted() {
        return accepted;
    }

    /** Set the user's acceptance of this license. This is also set
     * in the constructor.
     **/
    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /** Get the date on which the user showed acceptance of this
     * license.
     **/
    public Date getDate() {
        return date;
    }

    /** Set the date on which the user showed acceptance of this
     * license. This is also set in the constructor.
     **/
    public void setDate(Date date) {
        this.date = date;
    }

    public Document toXML() {
        Document doc = DocumentHelper.createDocument();

        Element root = doc.addElement(XML_TAG);

        root.addElement(XML_NAME).setText(getName());
        // Stored as the text "true" or "false".
        root.addElement(XML_ACCEPTED).setText("" + wasAccepted());
        // Stored as epoch milliseconds; the date must be non-null here or this throws
        // NullPointerException.
        root.addElement(XML_DATE).setText("" + getDate().getTime());

        return doc;
    }

    /**
     * Copies all fields from another License; arguments of other types are ignored. The Date
     * object is shared, not copied, so mutating it affects both.
     */
    public void transpose(Object obj) {
        if (obj instanceof License) {
            License license = (License) obj;

            name = license.name;
            accepted = license.accepted;
            date = license.date;
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("License[");
        buffer.append("name=");
        buffer.append(getName());
        buffer.append(", accepted=");
        buffer.append(wasAccepted());
        buffer.append(", date=");
        buffer.append(getDate());
        buffer.append("]");
        return buffer.toString();
    }
}

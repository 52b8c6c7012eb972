/*
 * Holds the user's name, email address and signature, writes them as a flat dom4j document of
 * three elements, and can copy from or compare with another instance. Both constructors fill all
 * three values. The no-argument constructor gives placeholder values and an empty signature.
 */
package nan.model;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Information about the user.
 */
public class UserSettings implements XMLSerializable, Transposer {
    private String name;
    private String email;
    private String signature;
    
    //
    // Static declarations for use with XML deserialization.
    //

    public static final String XML_TAG = "user-settings";
    public static final String XML_NAME = "name";
    public static final String XML_EMAIL = "email";
    public static final String XML_SIGNATURE = "signature";
    
    /**
     * Constructs user settings with the provided name, email address and signature.
     * @param name name of the user.
     * @param mail email address of the user.
     * @param signature signature of the user.
     */
    public UserSettings(String name, String mail, String signature) {
        // Stores the arguments without checking them, so null values can get in here and through
        // the setters.
        this.name = name;
        this.email = mail;
        this.signature = signature;
    }
    
    /**
     * Constructs user settings with the default values.
     */
    public UserSettings() {
        // Settings starts from these values and keeps them when no stored user settings could be
        // read.
        this.name = "John Doe";
        this.email = "johndoe@mail.example";
        this.signature = "";
    }
    
    /**
     * {@inheritDoc}
     */
    public Document toXML() {
        // The root is XML_TAG, with name, email and signature children in that order, each holding
        // its value as plain text.
        Document doc = DocumentHelper.createDocument();
        Element settings = doc.addElement(XML_TAG);
        Element name = settings.addElement(XML_NAME);
        name.setText(getName());
        Element email = settings.addElement(XML_EMAIL);
        email.setText(getEmail());
        Element signature = settings.addElement(XML_SIGNATURE);
        signature.setText(getSignature());
        
        return doc;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getEmail() {
        return email;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    public String getSignature() {
        return signature;
    }
    
    public void setSignature(String signature) {
        this.signature = signature;
    }
    
    public boolean equals(Object o) {
        if (o instanceof UserSettings) {
            UserSettings settings = (UserSettings) o;
            // Two instances are equal when all three strings match exactly. A null in the other
            // object gives false, while a null in this object throws NullPointerException.
            return (getName().equals(settings.getName())) &&
                (getEmail().equals(settings.getEmail())) &&
                (getSignature().equals(settings.getSignature()));
        }
        
        return false;
    }
    
    /**
     * Copies the three references. An argument that is not a UserSettings leaves this object
     * unchanged.
     */
    public void transpose(Object transposeObj) {
         if (transposeObj instanceof UserSettings) {
            UserSettings settings = (UserSettings) transposeObj;
            
            this.name = settings.name;
            this.email = settings.email;
            this.signature = settings.signature;
        }
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The signature is wrapped in line breaks, so it appears on lines of its own between the
        // other fields and the closing bracket.
        sb.append("UserSettings[").
            append("name=").append(getName()).
            append(", email=").append(getEmail()).
            append(", signature=\n").append(getSignature()).
            append("\n]");
        
        return sb.toString();
    }
}

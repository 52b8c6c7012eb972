package nan.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import nan.tools.Encoder;
import nan.tools.EventLogger;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Represents a UUEncoded file attachment in a news message. **/
public class Attachment implements XMLSerializable {
    /**
     * File name as written after "begin 644" in the UUEncode header.
     */
    private String name;
    /**
     * Encoded body only; getUUEData adds the header and footer around it.
     */
    private String data;

    // Constants for XMLSerializable
    public static final String XML_TAG = "attachment";
    public static final String XML_NAME = "name";
    public static final String XML_DATA = "data";

    /** Construct an Attachment from a name and uuencoded data. **/
    public Attachment(String name, String data) {
        this.name = name;
        this.data = data;
    }

    /** Construct an empty Attachment; the fields are set through the
     * protected accessor methods.
     **/
    protected Attachment() {
    }
    
    /** Get this attachment's original file name. **/
    public String getName() {
        return name;
    }

    /** Set this attachment's original file name. **/
    protected void setName(String name) {
        this.name = name;
    }

    /** Get this attachment's uuencoded (and UUE-header/footer stripped) data. **/
    public String getData() {
        return data;
    }

    /** Set this attachment's uuencoded data. You must strip the
     * UUEncode header and footer before setting this field.
     **/
    protected void setData(String data) {
        this.data = data;
    }

    /** Convert this attachment to a string in UUEncode file format
     * (with the header and footer).
     **/
    public String getUUEData() {
        // Output is "begin 644 <name>\n", then the data unchanged, then "end\n". No newline is
        // added after the data, so "end" starts its own line only if the data ends with one.
        StringBuffer buffer = new StringBuffer();

        // header
        buffer.append("begin 644 ");
        buffer.append(getName());
        buffer.append('\n');

        // body
        buffer.append(getData());

        // footer
        buffer.append("end");
        buffer.append('\n');

        return buffer.toString();
    }

    /** Return the UUDecoded representation. **/
    public byte[] decode() {
        return Encoder.uudecode(getData());
    }

    /** Create an Attachment from an existing file. Returns null if
     * the given File doesn't exist or cannot be read.
     **/
    public static Attachment encode(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            // The whole file is held in memory. The array is sized from the file length up front
            // and filled in 8192-byte chunks at the running offset.
            byte[] fileData = new byte[(int)file.length()];
            byte[] buffer = new byte[8192];
            int offset = 0;
            int length = 0;
            // read returns -1 at end of file, which ends the loop.
            while ((length = in.read(buffer, 0, buffer.length)) > 0) {
                System.arraycopy(buffer, 0, fileData, offset, length);
                offset += length;
            }
            in.close();

            return new Attachment(file.getName(), Encoder.uuencode(fileData));
        } catch (FileNotFoundException e) {
            EventLogger.getInstance().logError("FileNotFoundException during Attachment.encode()...");
            return null;
        } catch (IOException e) {
            EventLogger.getInstance().logError("IOException during Attachment.encode()...");
            return null;
        }
    }

    /**
     * Produces an attachment element with name and data children; the data stays uuencoded.
     */
    public Document toXML() {
        Document doc = DocumentHelper.createDocument();

        Element root = doc.addElement(XML_TAG);

        root.addElement(XML_NAME).setText(getName());
        root.addElement(XML_DATA).setText(getData());

        return doc;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Attachment[");
        buffer.append("name=");
        buffer.append(getName());
        buffer.append("]");
        return buffer.toString();
    }
}

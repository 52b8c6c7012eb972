package nan.model;

import org.dom4j.Document;

/**
 * XMLSerializable is an interface that will produce a dom4j.Document that
 * represents that object in XML.
 *
 */
public interface XMLSerializable
{
   /**
    * toXML
    *  converts this object to an XML Document
    *
    * @return the xml Document
    */
   public Document toXML();
}

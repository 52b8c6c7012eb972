package nan.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import nan.NaN;
import nan.exception.XMLParseException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Reads and writes the XML files under NaN's base directory.
 */
public class XMLSerializer {

  private XMLSerializer() {
  }


  /**
   * The location of a file in one of NaN's directories, e.g. ("settings", "user.xml") gives
   * ~/.nan/settings/user.xml.
   *
   * @param directory the subdirectory of the base directory.
   * @param file the name of the file in that directory.
   * @return the file.
   */
  public static File getFilePath( String directory, String file ) {
    return new File( NaN.BASE_DIRECTORY + File.separator + directory + File.separator + file );
  }


  /**
   * Reads an XML document.
   *
   * @param file the file to read.
   * @return the document.
   * @throws XMLParseException when the file is missing, unreadable or not well-formed XML.
   */
  public static Document readDocument( File file ) throws XMLParseException {
    try {
      return new SAXReader().read( file );
    } catch( DocumentException de ) {
      EventLogger.getInstance().logWarning( "Unable to read " + file + " in XMLSerializer.readDocument()..." );
      throw new XMLParseException();
    }
  }


  /**
   * Reads a whole text file.
   *
   * @param file the file to read.
   * @return the text of the file.
   */
  public static String readFile( File file ) throws IOException {
    return new String( Files.readAllBytes( file.toPath() ), "UTF-8" );
  }


  /**
   * Writes an XML document, indented, to a file. Errors are logged.
   *
   * @param document the document to write.
   * @param file the file to write it to.
   */
  public static void write( Document document, File file ) {
    try {
      file.getParentFile().mkdirs();
      // Text is written as it is, since message bodies and signatures keep their whitespace.
      XMLWriter writer = new XMLWriter( new FileOutputStream( file ), new OutputFormat( "  ", true, "UTF-8" ) );
      writer.write( document );
      writer.close();
    } catch( IOException ioe ) {
      EventLogger.getInstance().logError( "IOException writing " + file + " in XMLSerializer.write()..." );
    }
  }

}

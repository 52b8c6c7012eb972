package nan.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A file attached to a message is uuencoded and decoded back byte for byte, framed
 * by the "begin" and "end" lines that readers look for.
 */
public class AttachmentTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();


  @Test
  public void filesSurviveEncodeAndDecode() throws Exception {
    int[] sizes = { 0, 1, 45, 59, 5000 };
    Random random = new Random( 42 );
    for( int i = 0; i < sizes.length; i++ ) {
      byte[] data = new byte[ sizes[ i ] ];
      random.nextBytes( data );
      File file = folder.newFile( "file" + sizes[ i ] + ".bin" );
      Files.write( file.toPath(), data );

      Attachment attachment = Attachment.encode( file );
      assertArrayEquals( "size " + sizes[ i ], data, attachment.decode() );
      String uue = attachment.getUUEData();
      assertTrue( uue, uue.startsWith( "begin 644 " + file.getName() + "\n" ) );
      assertTrue( uue, uue.endsWith( "\nend\n" ) );
    }
  }

}

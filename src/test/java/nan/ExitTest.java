package nan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nan.model.ServerSettings;
import nan.model.UserSettings;
import nan.ssh.SSHConnectionTest;
import nan.tools.EventLogger;
import nan.tools.SettingsArchiver;
import nan.tools.XMLSerializer;
import nan.view.View;

import org.apache.sshd.server.SshServer;
import org.junit.Test;

/**
 * File > Exit with remote save on uploads the settings archive and removes the local one,
 * closes the connections and the log, and ends the program with status 0. The program runs in a
 * child JVM (this class's main), since exit calls System.exit.
 */
public class ExitTest {

  /**
   * The child: starts the program with SSH, a tunnel and remote save on the SSH server at port
   * args[0], answers the password dialog, then chooses File > Exit.
   */
  public static void main( String[] args ) {
    try {
      ServerSettings server = SSHConnectionTest.settings( Integer.parseInt( args[ 0 ] ), "" );
      server.setDirectory( "store" );
      SSHConnectionTest.answerPasswordLater( "secret" );
      View view = TestSupport.start( server );
      TestSupport.click( TestSupport.menuItem( view, "File", "Exit" ) );
      Thread.sleep( 30000 );
    } catch( Throwable t ) {
      t.printStackTrace();
    }
    System.exit( 2 );
  }


  @Test
  public void exitSavesRemotelyAndEnds() throws Exception {
    Path root = Files.createTempDirectory( "sftp-root" );
    SshServer sshd = SSHConnectionTest.startServer( root, new ArrayList() );
    try {
      // The remote directory holds an archive of a user.xml only.
      TestSupport.clean( "settings" );
      XMLSerializer.write( new UserSettings( "Ruth Remote", "ruth@nan.example", "" ).toXML(), XMLSerializer.getFilePath( "settings", "user.xml" ) );
      SettingsArchiver.archive();
      Path remote = Files.createDirectories( root.resolve( "store" ) ).resolve( NaN.ARCHIVE_FILE.getName() );
      Files.move( NaN.ARCHIVE_FILE.toPath(), remote );
      TestSupport.clean( "settings" );

      File home = Files.createTempDirectory( "nan-home" ).toFile();
      File output = new File( home, "output.txt" );
      String java = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
      Process child = new ProcessBuilder( java, "-cp", System.getProperty( "java.class.path" ), "-Duser.home=" + home,
                                          ExitTest.class.getName(), "" + sshd.getPort() ).redirectErrorStream( true ).redirectOutput( output ).start();
      boolean ended = child.waitFor( 60, TimeUnit.SECONDS );
      if( !ended ) {
        child.destroyForcibly().waitFor( 10, TimeUnit.SECONDS );
      }
      String out = XMLSerializer.readFile( output );
      assertTrue( "child still running: " + out, ended );
      assertEquals( out, 0, child.exitValue() );

      String log = XMLSerializer.readFile( new File( home, ".nan" + File.separator + "logs" + File.separator + EventLogger.getLogFileName() ) );
      assertTrue( log, log.contains( " WARNING: Unable to read " + new File( home, ".nan/license/free.xml" ) ) );
      assertFalse( log, log.contains( " ERROR: " ) );
      assertFalse( new File( home, ".nan" + File.separator + NaN.ARCHIVE_FILE.getName() ).exists() );
      List entries = new ArrayList();
      ZipInputStream zip = new ZipInputStream( Files.newInputStream( remote ) );
      for( ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry() ) {
        entries.add( entry.getName() );
      }
      zip.close();
      assertTrue( entries.toString(), entries.contains( "user.xml" ) && entries.contains( "server.xml" ) );
    } finally {
      sshd.stop( true );
    }
  }

}

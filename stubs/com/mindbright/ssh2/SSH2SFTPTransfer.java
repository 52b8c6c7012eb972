// Stand-in for the MindTerm class SSH2SFTPTransfer, backed by JSch's ChannelSftp.
package com.mindbright.ssh2;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files between the local machine and the SSH server over SFTP. Only plain files are
 * copied: a directory fails with an IOException, whatever the recursive flag says.
 */
public class SSH2SFTPTransfer {

  private final File localBase;
  private final SSH2Connection connection;


  /**
   * Creates a transfer over the given connection.
   *
   * @param localBase the directory against which copyToRemote resolves its local names.
   * @param connection the authenticated connection to open the SFTP channel on.
   */
  public SSH2SFTPTransfer( File localBase, SSH2Connection connection ) {
    this.localBase = localBase;
    this.connection = connection;
  }


  /**
   * Uploads local files into a remote directory, each under its own base name.
   *
   * @param names the files, relative to the local base directory.
   * @param remoteDirectory the remote directory; a relative one is relative to the login directory.
   * @param recursive accepted for compatibility; directories are not copied.
   * @throws SSH2Exception if the SFTP channel cannot be opened.
   * @throws IOException if a local file cannot be read or the server refuses a write.
   */
  public void copyToRemote( String[] names, String remoteDirectory, boolean recursive )
    throws SSH2Exception, IOException {
    ChannelSftp sftp = open();
    try {
      for( String name : names ) {
        File file = new File( localBase, name );
        String target = remoteDirectory.isEmpty() || remoteDirectory.endsWith( "/" )
          ? remoteDirectory + file.getName() : remoteDirectory + "/" + file.getName();
        try( InputStream in = new FileInputStream( file ) ) {
          sftp.put( in, target );
        }
      }
    } catch( SftpException se ) {
      throw new IOException( "SFTP upload failed: " + se, se );
    } finally {
      sftp.disconnect();
    }
  }


  /**
   * Downloads remote files into a local directory, each under its own base name.
   *
   * @param localDirectory the local directory to write into.
   * @param remotePaths the remote files; relative ones are relative to the login directory.
   * @param recursive accepted for compatibility; directories are not copied.
   * @throws SSH2Exception if the SFTP channel cannot be opened.
   * @throws IOException if a remote file cannot be read or a local file cannot be written.
   */
  public void copyToLocal( String localDirectory, String[] remotePaths, boolean recursive )
    throws SSH2Exception, IOException {
    ChannelSftp sftp = open();
    try {
      for( String remotePath : remotePaths ) {
        File target = new File( localDirectory, remotePath.substring( remotePath.lastIndexOf( '/' ) + 1 ) );
        // The remote file is opened first, so a missing one leaves the local file untouched.
        try( InputStream in = sftp.get( remotePath ); OutputStream out = new FileOutputStream( target ) ) {
          in.transferTo( out );
        }
      }
    } catch( SftpException se ) {
      throw new IOException( "SFTP download failed: " + se, se );
    } finally {
      sftp.disconnect();
    }
  }


  private ChannelSftp open() throws SSH2Exception {
    try {
      ChannelSftp sftp = (ChannelSftp) connection.getSession().openChannel( "sftp" );
      sftp.connect();
      return sftp;
    } catch( JSchException je ) {
      throw new SSH2Exception( "Cannot open SFTP channel: " + je.getMessage(), je );
    }
  }

}

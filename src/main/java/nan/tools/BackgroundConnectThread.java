/*
 * Connects the NNTP client while a wait dialog shows progress, optionally going through SSH. With
 * SSH and a tunnel, NNTP goes to localhost at the configured local port. With SSH but no tunnel,
 * or without SSH, it goes to the news server directly. A null server marks a failed SSH step and
 * skips the NNTP connect. Failures are logged rather than thrown, and finish(dialog) always runs.
 */
package nan.tools;

import nan.exception.nntp.NNTPConnectException;
import nan.exception.ssh.SSHConnectException;
import nan.model.ServerSettings;
import nan.nntp.NNTPClient;
import nan.ssh.SSHConnection;
import nan.view.WaitDialog;

public class BackgroundConnectThread extends AbstractBackgroundTask {

  private ServerSettings settings;
  private NNTPClient nntp;
  private WaitDialog dialog;


  public BackgroundConnectThread( ServerSettings settings, NNTPClient nntp, WaitDialog dialog ) {
    this.settings = settings;
    this.nntp = nntp;
    this.dialog = dialog;
  }


  public void run() {
    try {
      String server;
      int port;
      // The localhost target set here is kept only when the tunnel opens.
      if( settings.useSSH() ) {
        server = "localhost";
        port = settings.getLocalPort();
        // Any SSH failure, whether on connect or while opening the tunnel, sets server to null so
        // no NNTP connection is attempted.
        try {
          dialog.setText( "Opening SSH connection..." );
          SSHConnection.getInstance().connect( settings );
          dialog.setText( "Opening SSH tunnel..." );
          if( settings.useTunnel() ) {
            if( !SSHConnection.getInstance().openTunnel( settings ) ) {
              server = null;
            }
          } else {
            server = settings.getNewsServer();
            port = settings.getNewsPort();
          }
        } catch( SSHConnectException sce ) {
          server = null;
        }
      } else {
        server = settings.getNewsServer();
        port = settings.getNewsPort();
      }
      if( server != null ) {
        dialog.setText( "Opening connection to NNTP server..." );
        // A failed NNTP connect is only logged, not rethrown, so the thread still reaches finish.
        try {
          nntp.connect( server, port );
        } catch( NNTPConnectException nce ) {
          EventLogger.getInstance().logError( "NNTPConnectException while connecting to NNTP server at " + server + ":" + port + " in BackgroundConnect.run()..." );
        }
      }
    } catch( Exception e ) {
      EventLogger.getInstance().logError( e.toString() + " during BackgroundConnectThread.run()..." );
    }
    finish(dialog);
  }


  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "BackgroundConnectThread[server settings=" );
    buffer.append( settings );
    buffer.append( ", nntp client=" );
    buffer.append( nntp );
    buffer.append( ", wait dialog=" );
    buffer.append( dialog );
    buffer.append( "]" );
    return buffer.toString();
  }

}

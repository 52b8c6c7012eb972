/*
 * Shows a modal dialog that lets the user edit a ServerSettings object: the news server and port,
 * SSH login, an SSH tunnel port and a remote save directory. The caller calls display(), which
 * resets the modified flag, copies the held settings into the fields, sets the checkboxes and
 * field enabling, and then blocks until the dialog is hidden. OK, or Enter in any text field, goes
 * through actionPerformed to okAction. okAction has verify parse the fields into a fresh
 * ServerSettings and, only if that differs from the held one, transposes it in and sets the
 * modified flag. Cancel and the window close box only hide the dialog, so the caller should check
 * isModified() after display() returns.
 */
package nan.view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import nan.exception.InvalidPortException;
import nan.model.ServerSettings;
import nan.tools.EventLogger;

/**
 * Dialog for changing the news server, news port, and SSH tunnel
 * settings.
 */
public class ServerSettingsDialog extends JDialog implements
ActionListener, FocusListener {

  /**
   * Swing components. They are created and laid out once in initComponents and reused each time
   * display() is called.
   */
  private JPanel buttonPanel;
  private JButton cancelButton;
  private JTextField directory;
  private JLabel directoryLabel;
  private JTextField newsPort;
  private JLabel newsPortLabel;
  private JTextField newsServer;
  private JLabel newsServerLabel;
  private JButton okButton;
  private JCheckBox remoteSaveCheckbox;
  private JSeparator separator;
  private JCheckBox sshCheckbox;
  private JPasswordField sshPassword;
  private JLabel sshPasswordLabel;
  private JTextField sshPort;
  private JLabel sshPortLabel;
  private JTextField sshServer;
  private JLabel sshServerLabel;
  private JTextField sshUsername;
  private JLabel sshUsernameLabel;
  private JCheckBox tunnelCheckbox;
  private JTextField tunnelPort;
  private JLabel tunnelPortLabel;

  /**
   * The caller's settings object, kept by reference. It is changed in place, through transpose,
   * only when OK is accepted and the entered values differ from it.
   */
  private ServerSettings settings;
  /**
   * Set to false by display() and set to true only by okAction after a change has been copied in,
   * so it reports only the most recent showing of the dialog.
   */
  private boolean modified;

  /**
   * Action command strings that actionPerformed compares to route events. They only need to differ
   * from one another, and any other command is logged as an error.
   */
  private static final String SSH_ACTION = "_ssh";
  private static final String TUNNEL_ACTION = "_tunnel";
  private static final String REMOTE_SAVE_ACTION = "_remote_save";
  private static final String OK_ACTION = "_ok";
  private static final String CANCEL_ACTION = "_cancel";

  /**
   * Constructor for the ServerSettingsDialog object.
   *
   * @param frame The frame calling this dialog.
   * @param settings Current server settings.
   */  
  public ServerSettingsDialog(Frame frame, ServerSettings settings) {
    // Modal, so the setVisible(true) call at the end of display() blocks the caller until okAction
    // or cancelAction hides the dialog.
    super(frame, /* modal = */ true);

    this.settings = settings;
    initComponents();
  }

  private void initComponents() {

    Font       font;
    GridBagConstraints constraints;

    font = new Font("Monospaced", Font.PLAIN, 12);

    newsServerLabel  = new JLabel();
    newsServer       = new JTextField();
    newsPortLabel    = new JLabel();
    newsPort         = new JTextField();
    separator        = new JSeparator();
    sshCheckbox      = new JCheckBox();
    sshServerLabel   = new JLabel();
    sshServer        = new JTextField();
    sshPortLabel     = new JLabel();
    sshPort          = new JTextField();
    sshUsernameLabel = new JLabel();
    sshUsername      = new JTextField();
    sshPasswordLabel = new JLabel();
    sshPassword      = new JPasswordField();
    tunnelCheckbox    = new JCheckBox();
    tunnelPortLabel   = new JLabel();
    tunnelPort        = new JTextField();
    remoteSaveCheckbox = new JCheckBox();
    directoryLabel     = new JLabel();
    directory          = new JTextField();
    buttonPanel      = new JPanel();
    okButton         = new JButton();
    cancelButton     = new JButton();

    // layout

    getContentPane().setLayout(new GridBagLayout());

    // Closing the window does nothing by default, and the listener below routes the close box
    // through cancelAction instead. The dialog is hidden rather than disposed, so display() can
    // show it again.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Server Settings");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
	cancelAction();
      }
    });

    newsServerLabel.setDisplayedMnemonic('n');
    newsServerLabel.setLabelFor(newsServer);
    newsServerLabel.setText("News Server: ");

    // Two-column grid: labels in column 0 with weightx 0.05 and fields in column 1 with weightx
    // 0.95, so extra width goes almost entirely to the fields.
    constraints = new GridBagConstraints();
    constraints.gridx   = 0;
    constraints.gridy   = 0;
    constraints.insets  = new Insets(10, 10, 0, 0);
    constraints.anchor  = GridBagConstraints.WEST;
    constraints.weightx = 0.05;

    getContentPane().add(newsServerLabel, constraints);

    // Pressing Enter in this field fires OK_ACTION, which submits the whole dialog just as the OK
    // button does. Every text field below is wired the same way.
    newsServer.setActionCommand(OK_ACTION);
    newsServer.addActionListener(this);
    // The focus listener selects the field's whole text when it gains focus, so typing replaces
    // the old value.
    newsServer.addFocusListener(this);
    newsServer.setFont(font);

    constraints = new GridBagConstraints();
    constraints.gridx   = 1;
    constraints.gridy   = 0;
    constraints.fill    = GridBagConstraints.HORIZONTAL;
    constraints.insets  = new Insets(10, 0, 0, 10);
    constraints.weightx = 0.95;

    getContentPane().add(newsServer, constraints);

    newsPortLabel.setDisplayedMnemonic('p');
    newsPortLabel.setLabelFor(newsPort);
    newsPortLabel.setText("Port: ");

    constraints = new GridBagConstraints();
    constraints.gridx   = 0;
    constraints.gridy   = 1;
    constraints.insets  = new Insets(0, 10, 0, 0);
    constraints.anchor  = GridBagConstraints.WEST;
    constraints.weightx = 0.05;

    getContentPane().add(newsPortLabel, constraints);

    newsPort.setActionCommand(OK_ACTION);
    newsPort.addActionListener(this);
    newsPort.addFocusListener(this);
    newsPort.setFont(font);

    constraints = new GridBagConstraints();
    constraints.gridx   = 1;
    constraints.gridy   = 1;
    constraints.fill    = GridBagConstraints.HORIZONTAL;
    constraints.insets  = new Insets(0, 0, 0, 10);
    constraints.weightx = 0.95;

    getContentPane().add(newsPort, constraints);

    // The separator spans both columns in row 2 and divides the news settings from the SSH
    // settings.
    constraints = new GridBagConstraints();
    constraints.gridx     = 0;
    constraints.gridy     = 2;
    constraints.gridwidth = 2;
    constraints.fill      = GridBagConstraints.HORIZONTAL;
    constraints.insets    = new Insets(10, 10, 10, 10);
    constraints.weightx   = 1D;

    getContentPane().add(separator, constraints);

    sshCheckbox.setMnemonic('s');
    sshCheckbox.setText("Use SSH");
    sshCheckbox.setActionCommand(SSH_ACTION);
    sshCheckbox.addActionListener(this);

    constraints = new GridBagConstraints();
    constraints.gridx     = 0;
    constraints.gridy     = 3;
    constraints.gridwidth = 2;
    constraints.fill      = GridBagConstraints.HORIZONTAL;
    constraints.insets    = new Insets(0, 3, 0, 0);
    constraints.weightx   = 1D;

    getContentPane().add(sshCheckbox, constraints);

    sshServerLabel.setDisplayedMnemonic('h');
    sshServerLabel.setLabelFor(sshServer);
    sshServerLabel.setText("Hostname: ");

    constraints = new GridBagConstraints();
    constraints.gridx   = 0;
    constraints.gridy   = 4;
    // The left inset of 15, against 10 for the news rows, indents the SSH rows under their
    // checkbox. The tunnel port and directory rows use 20 to sit one level deeper.
    constraints.insets  = new Insets(0, 15, 0, 0);
    constraints.anchor  = GridBagConstraints.WEST;
    constraints.weightx = 0.05;

    getContentPane().add(sshServerLabel, constraints);

    sshServer.setActionCommand(OK_ACTION);
    sshServer.addActionListener(this);
    sshServer.addFocusListener(this);
    sshServer.setFont(font);

    constraints = new GridBagConstraints();
    constraints.gridx   = 1;
    constraints.gridy   = 4;
    constraints.fill    = GridBagConstraints.HORIZONTAL;
    constraints.insets  = new Insets(0, 0, 0, 10);
    constraints.weightx = 0.95;

    getContentPane().add(sshServer, constraints);

    sshPortLabel.setDisplayedMnemonic('r');
    sshPortLabel.setLabelFor(sshPort);
    sshPortLabel.setText("Port: ");

    constraints = new GridBagConstraints();
    constraints.gridx   = 0;
    constraints.gridy   = 5;
    constraints.insets  = new Insets(0, 15, 0, 0);
    constraints.anchor  = GridBagConstraints.WEST;
    constraints.weightx = 0.05;

    getContentPane().add(sshPortLabel, constraints);

    sshPort.setActionCommand(OK_ACTION);
    sshPort.addActionListener(this);
    sshPort.addFocusListener(this);
    sshPort.setFont(font);

    constraints = new GridBagConstraints();
    constraints.gridx   = 1;
    constraints.gridy   = 5;
    constraints.fill    = GridBagConstraints.HORIZONTAL;
    constraints.insets  = new Insets(0, 0, 0, 10);
    constraints.weightx = 0.95;

    getContentPane().add(sshPort, constraints);

    sshUsernameLabel.setDisplayedMnemonic('e');
    sshUsernameLabel.setLabelFor(sshUsername);
    sshUsernameLabel.setText("Username: ");

    constraints = new GridBagConstraints();
    constraints.gridx   = 0;
    constraints.gridy   = 6;
    constraints.insets  = new Insets(0, 15, 0, 0);
    constraints.anchor  = GridBagConstraints.WEST;
    constraints.weightx = 0.05;

    getContentPane().add(sshUsernameLabel, constraints);

    sshUsername.setActionCommand(OK_ACTION);
    sshUsername.addActionListener(this);
    sshUsername.addFocusListener(this);
    sshUsername.setFont(font);

    constraints = new GridBagConstraints();
    constraints.gridx   = 1;
    constraints.gridy   = 6;
    constraints.fill    = GridBagConstraints.HORIZONTAL;
    constraints.insets  = new Insets(0, 0, 0, 10);
    constraints.weightx = 0.95;

    getContentPane().add(sshUsername, constraints);

    sshPasswordLabel.setDisplayedMnemonic('w');
    sshPasswordLabel.setLabelFor(sshPassword);
    sshPasswordLabel.setText("Password: ");

    constraints = new GridBagConstraints();
    constraints.gridx   = 0;
    constraints.gridy   = 7;
    constraints.insets  = new Insets(0, 15, 0, 0);
    constraints.anchor  = GridBagConstraints.WEST;
    constraints.weightx = 0.05;

    getContentPane().add(sshPasswordLabel, constraints);

    sshPassword.setActionCommand(OK_ACTION);
    sshPassword.addActionListener(this);
    sshPassword.addFocusListener(this);
    sshPassword.setFont(font);

    constraints = new GridBagConstraints();
    constraints.gridx   = 1;
    constraints.gridy   = 7;
    constraints.fill    = GridBagConstraints.HORIZONTAL;
    constraints.insets  = new Insets(0, 0, 0, 10);
    constraints.weightx = 0.95;

    getContentPane().add(sshPassword, constraints);

    tunnelCheckbox.setText("Use SSH Tunnel");
    tunnelCheckbox.setActionCommand(TUNNEL_ACTION);
    tunnelCheckbox.addActionListener(this);

    constraints = new GridBagConstraints();
    constraints.gridx     = 0;
    constraints.gridy     = 8;
    constraints.gridwidth = 2;
    constraints.insets    = new Insets(0, 5, 0, 0);
    constraints.anchor    = GridBagConstraints.WEST;

    getContentPane().add(tunnelCheckbox, constraints);

    tunnelPortLabel.setDisplayedMnemonic('t');
    tunnelPortLabel.setLabelFor(tunnelPort);
    tunnelPortLabel.setText("Tunnel Port: ");

    constraints = new GridBagConstraints();
    constraints.gridx   = 0;
    constraints.gridy   = 9;
    constraints.insets  = new Insets(0, 20, 0, 0);
    constraints.anchor  = GridBagConstraints.WEST;
    constraints.weightx = 0.05;

    getContentPane().add(tunnelPortLabel, constraints);
    
    tunnelPort.setActionCommand(OK_ACTION);
    tunnelPort.addActionListener(this);
    tunnelPort.addFocusListener(this);
    tunnelPort.setFont(font);

    constraints = new GridBagConstraints();
    constraints.gridx   = 1;
    constraints.gridy   = 9;
    constraints.fill    = GridBagConstraints.HORIZONTAL;
    constraints.insets  = new Insets(0, 0, 0, 10);
    constraints.weightx = 0.95;

    getContentPane().add(tunnelPort, constraints);

    // Remote save section

    remoteSaveCheckbox.setText("Remote Save");
    remoteSaveCheckbox.setActionCommand(REMOTE_SAVE_ACTION);
    remoteSaveCheckbox.addActionListener(this);

    constraints = new GridBagConstraints();
    constraints.gridx     = 0;
    constraints.gridy     = 10;
    constraints.gridwidth = 2;
    constraints.insets    = new Insets(0, 5, 0, 0);
    constraints.anchor    = GridBagConstraints.WEST;

    getContentPane().add(remoteSaveCheckbox, constraints);

    directoryLabel.setText("Directory: ");

    constraints = new GridBagConstraints();
    constraints.gridx     = 0;
    constraints.gridy     = 11;
    constraints.insets    = new Insets(0, 20, 0, 0);
    constraints.anchor    = GridBagConstraints.WEST;

    getContentPane().add(directoryLabel, constraints);

    directory.setActionCommand(OK_ACTION);
    directory.addActionListener(this);
    directory.addFocusListener(this);
    directory.setFont(font);

    constraints = new GridBagConstraints();
    constraints.gridx     = 1;
    constraints.gridy     = 11;
    constraints.fill      = GridBagConstraints.HORIZONTAL;
    // This row sets no weightx, but GridBagLayout sizes each column from the largest weight in it,
    // so the directory field still gets column 1's width.
    constraints.insets    = new Insets(0, 0, 0, 10);

    getContentPane().add(directory, constraints);

    okButton.setMnemonic('o');
    okButton.setText("OK");
    okButton.setActionCommand(OK_ACTION);
    okButton.addActionListener(this);

    buttonPanel.add(okButton);

    cancelButton.setMnemonic('c');
    cancelButton.setText("CANCEL");
    cancelButton.setActionCommand(CANCEL_ACTION);
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    // The button panel fills row 12. Its weighty of 1 takes all spare height, and with anchor
    // NORTH the buttons stay just under the fields when the dialog is enlarged.
    constraints = new GridBagConstraints();
    constraints.gridx     = 0;
    constraints.gridy     = 12;
    constraints.gridwidth = 2;
    constraints.fill      = GridBagConstraints.VERTICAL;
    constraints.insets    = new Insets(10, 0, 5, 0);
    constraints.anchor    = GridBagConstraints.NORTH;
    constraints.weightx   = 1D;
    constraints.weighty   = 1D;

    getContentPane().add(buttonPanel, constraints);

    // Centres a fixed 425 by 350 window on screen. On a 1920 by 1080 screen it is placed at x =
    // (1920 - 425) / 2 = 747 and y = (1080 - 350) / 2 = 365.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setBounds( (screenSize.width - 425) / 2,
	       (screenSize.height - 350) / 2, 425, 350);
  }

  /**
   * Modification status. Indicates true if the settings have been
   * changed and false otherwise.
   *
   * @return boolean True if settings changed, otherwise false.
   */
  public boolean isModified() {
    return modified;
  }

  /**
   * Display the server settings in the dialog. The user may change
   * the values and newsreader settings will be updated. User changes
   * may be cancelled.
   */
  public void display() {
    // Cleared at the start of each showing, so a change accepted on an earlier showing is not
    // reported again after a later Cancel.
    modified = false;

    // show news server and port
    newsServer.setText(settings.getNewsServer());
    // Putting the caret at 0 keeps the start of a long value in view. Without it, setText leaves
    // the caret at the end of the text.
    newsServer.setCaretPosition(0);
    newsPort.setText("" + settings.getNewsPort());
    newsPort.setCaretPosition(0);

    // show ssh values
    sshServer.setText(settings.getSSHServer());
    sshServer.setCaretPosition(0);
    sshPort.setText("" + settings.getSSHPort());
    sshPort.setCaretPosition(0);
    sshUsername.setText(settings.getUsername());
    sshUsername.setCaretPosition(0);
    sshPassword.setText(settings.getPassword());
    sshPassword.setCaretPosition(0);

    // show local port
    tunnelPort.setText("" + settings.getLocalPort());
    tunnelPort.setCaretPosition(0);
    
    // show remote save directory
    directory.setText(settings.getDirectory());
    directory.setCaretPosition(0);

    // select checkboxes from the current settings
    if (settings.useSSH() &&
        (settings.useTunnel() || settings.useRemoteSave()) ) {
      // The SSH box is ticked only when SSH is on and at least one of tunnel or remote save is on.
      // With SSH on but both of those off, all three boxes show unticked.
      sshCheckbox.setSelected(true);
      tunnelCheckbox.setSelected(settings.useTunnel());
      remoteSaveCheckbox.setSelected(settings.useRemoteSave());
    } else {
      // Boxes ticked before a Cancel must not stay ticked.
      sshCheckbox.setSelected(false);
      tunnelCheckbox.setSelected(false);
      remoteSaveCheckbox.setSelected(false);
    }

    // set appropriate fields enabled/disabled
    sshAction();
    tunnelAction();
    remoteSaveAction();
    
    // Blocks here because the dialog is modal, and returns once OK with valid input or Cancel
    // hides it.
    setVisible(true);
  }
  /**
   * Copies the field values into the given settings and reports whether every setter accepted
   * them. The SSH fields are copied only when the SSH box is ticked, and the tunnel port and
   * directory only when their own boxes are also ticked. Otherwise the object keeps the values its
   * constructor gave it. On the first bad value an error box is shown and false is returned,
   * leaving the object partly filled. okAction then discards it.
   */
  private boolean verify(ServerSettings settings) {

    String title = "Invalid Server Settings";

    try {
      // set news server fields
      settings.setNewsServer(newsServer.getText());
      // Integer.parseInt does not trim, so a port typed as " 119" or an empty field throws
      // NumberFormatException and brings up the "Ports must be integers." message.
      settings.setNewsPort(Integer.parseInt(newsPort.getText()));

      if (sshCheckbox.isSelected()) {
	settings.setUseSSH(true);

	// set SSH fields
	settings.setSSHServer(sshServer.getText());
	settings.setSSHPort(Integer.parseInt(sshPort.getText()));
	settings.setUsername(sshUsername.getText());
	// JPasswordField returns a char array, which is turned into a String because the settings hold
	// the password as text.
	settings.setPassword(new String(sshPassword.getPassword()));

	// set tunnel fields
	if (tunnelCheckbox.isSelected()) {
	  settings.setLocalPort(Integer.parseInt(tunnelPort.getText()));
	}
	
	// set remote save fields
	if (remoteSaveCheckbox.isSelected()) {
	  settings.setDirectory(directory.getText());
	}
      }
    }
    catch (NumberFormatException e) {
      // The error box is centred on the owner frame and is also modal. After it closes, false
      // keeps this dialog open so the user can correct the value.
      JOptionPane.showMessageDialog(getParent(), "Ports must be integers.",
                                    title, JOptionPane.ERROR_MESSAGE);
      return false;
    }
    catch (InvalidPortException e) {
      JOptionPane.showMessageDialog(getParent(), "Ports must be in the "
          + "range 1-65535, or 1024-65535 for the Tunnel Port.",
          title, JOptionPane.ERROR_MESSAGE );
      return false;
    }
    return true;
  }
  /**
   * Enables or disables the SSH fields and both dependent checkboxes to match the SSH box. It does
   * not clear their ticks. It then calls tunnelAction and remoteSaveAction, which set the tunnel
   * port and directory fields from their own boxes' tick state alone.
   */
  private void sshAction() {
    boolean selected = sshCheckbox.isSelected();
    sshServer.setEnabled(selected);
    sshPort.setEnabled(selected);
    sshUsername.setEnabled(selected);
    sshPassword.setEnabled(selected);
    tunnelCheckbox.setEnabled(selected);
    tunnelAction();
    remoteSaveCheckbox.setEnabled(selected);
    remoteSaveAction();
  }
  private void tunnelAction() {
    tunnelPort.setEnabled(tunnelCheckbox.isSelected());
  }
  private void remoteSaveAction() {
    directory.setEnabled(remoteSaveCheckbox.isSelected());
  }
  /**
   * Builds the candidate settings in a fresh object, so the held settings stay untouched if any
   * field fails to verify. equals decides whether anything changed. If nothing did, the dialog
   * closes with modified still false. The dialog is hidden only after a successful verify.
   */
  private void okAction() {
    ServerSettings settings = new ServerSettings();

    if (verify(settings)) {

      // if modified, transpose the modified settings into the real
      // server settings
      if (!this.settings.equals(settings)) {
	this.settings.transpose(settings);
	modified = true;
      }
      setVisible(false);
    }
  }
  /**
   * Hides the dialog without reading any field, so the held settings and the modified flag remain
   * as display() left them.
   */
  private void cancelAction() {
    setVisible(false);
  }
  /**
   * ActionPerformed method for handling button, checkbox and
   * text field events.
   *
   * @param event The event that caused this method to be called.
   */  
  public void actionPerformed(ActionEvent event) {

    // Buttons, checkboxes and text fields all report here. Each one's action command, set in
    // initComponents, selects the handler.
    String actionCommand = event.getActionCommand();

    if(actionCommand.equals(OK_ACTION)) {
      okAction();
    }
    else if(actionCommand.equals(CANCEL_ACTION)) {
      cancelAction();
    }
    else if(actionCommand.equals(SSH_ACTION)) {
      sshAction();
    }
    else if(actionCommand.equals(TUNNEL_ACTION)) {
      tunnelAction();
    }
    else if(actionCommand.equals(REMOTE_SAVE_ACTION)) {
      remoteSaveAction();
    }
    else {
      EventLogger.getInstance().logError("Invalid action command " +
					 actionCommand + " in " +
					 "ServerSettingsDialog...");
    }
  }
  /**
   * Select text on focus.
   *
   * @param event The event that caused this method to be called.
   */  
  public void focusGained(FocusEvent event) {

    // Every component registered with this listener is a JTextField or JPasswordField, so the else
    // branch only logs. Selecting all the text lets the next keystroke overwrite the whole value.
    Object source;

    source = event.getSource();

    if(source instanceof JTextComponent) {
      ((JTextComponent)source).selectAll();
    }
    else {
      EventLogger.getInstance().
	logError("Source is not a JTextComponent in " +
		 "ServerSettingsDialog.focusGained()...");
    }
  }
  /**
   * Currently unused, required by the interface.
   *  
   * @param event The event that caused this method to be called.
   */  
  public void focusLost(FocusEvent event) {
  }

  /**
   * Returns a representation of this dialog.
   *
   * @return      A string representation of this dialog.
   */
  public String toString() {

    // The text fields are added as components, so their own toString output appears rather than
    // only their text. The password field is not included.
    return("ServerSettingsDialog[" + "settings=" + settings +
	   ", modified=" + isModified() +
	   ", news server=" + newsServer +
	   ", news port=" + newsPort +
	   ", use ssh=" + sshCheckbox.isSelected() +
	   ", ssh hostname=" + sshServer +
	   ", ssh port=" + sshPort +
	   ", ssh username=" + sshUsername +
	   ", use ssh tunnel=" + tunnelCheckbox.isSelected() +
	   ", tunnel port=" + tunnelPort +
	   ", use remote save=" + remoteSaveCheckbox.isSelected() +
	   ", remote save directory=" + directory + "]");
  }
}

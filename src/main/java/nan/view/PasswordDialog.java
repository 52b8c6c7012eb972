package nan.view;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

import nan.model.ServerSettings;
import nan.tools.EventLogger;

/**
 * Dialog for prompting the user for the password used during an SSH
 * connection.
 */
public class PasswordDialog extends JDialog implements ActionListener, KeyListener {
	
	private JButton okButton;
	private JPasswordField password;
	private JLabel promptLabel;
	
	private ServerSettings settings;
	
	private static final String OK_ACTION = "_ok";
	
	/**
	 * Constructs a new PasswordDialog instance.
	 *
	 * @param parent Parent window.
	 * @param settings Object which holds the server's settings.
	 */
	public PasswordDialog(Frame parent, ServerSettings settings) {
		// Modal dialog: display() blocks until okAction() hides it.
		super(parent, true);
		this.settings = settings;
		initComponents();
	}
	
	/**
	 * Initializes GUI components.
	 */
	private void initComponents() {
		promptLabel = new JLabel();
		password = new JPasswordField();
		okButton = new JButton();
		getContentPane().setLayout(new GridBagLayout());
		// No window listener is added, so the title-bar close does nothing. The dialog hides only
		// after a non-empty password is accepted.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Enter SSH Password");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 1.0;
		getContentPane().add(promptLabel, gridBagConstraints1);
		password.addKeyListener(this);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints1.weightx = 1.0;
		getContentPane().add(password, gridBagConstraints1);
		okButton.setText("Okay");
		okButton.setActionCommand(OK_ACTION);
		okButton.addActionListener(this);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		getContentPane().add(okButton, gridBagConstraints1);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a 375x125 window on the screen.
		setBounds((screenSize.width - 375) / 2, (screenSize.height - 125) / 2, 375, 125);
	}
	
	/**
	 * Displays the password dialog.
	 */
	public void display() {
		String message = "Enter password for " + settings.getUsername() +
			"@" + settings.getSSHServer() + ":" + settings.getSSHPort();
		promptLabel.setText(message);
		setVisible(true);
	}

	/**
	 * Called when the 'Okay' button is pressed.
	 */
	private void okAction() {
		// getPassword() returns a char array instead of a String, so the copy can be cleared after
		// use.
		char[] pass = password.getPassword();
		
		// An empty password is ignored and the dialog stays open.
		if (pass.length > 0) {
			settings.setPassword(new String(pass));
			setVisible(false);
		
			// Zeroes the char array once the password has been stored in the settings.
			for (int index = 0; index < pass.length; index++) {
				pass[index] = 0;
			}
		}
	}
	
	/**
	 * Invoked when a button is pressed.
	 *
	 * @param e Triggered event.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		
		if (actionCommand.equals(OK_ACTION)) {
			okAction();
		} else {
			EventLogger.getInstance().logError("Unknown action " +
				actionCommand + " in PasswordDialog.actionPerformed()...");
		}
	}

	/**
	 * Invoked when a key is pressed.
	 *
	 * @param e Triggered event.
	 */
	public void keyPressed(KeyEvent e) {
		// Enter in the password field takes the same path as the Okay button.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			okAction();
		}
	}
	
	/**
	 * Invoked when a key is released.
	 *
	 * @param e Triggered event.
	 */
	public void keyReleased(KeyEvent e) {}
	
	/**
	 * Invoked when a key is typed.
	 *
	 * @param e Triggered event.
	 */
	public void keyTyped(KeyEvent e) {}
}

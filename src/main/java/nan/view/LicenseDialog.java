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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nan.tools.EventLogger;

/**
 * This class implements a simple dialog, just for displaying the license.
 *
 */
public class LicenseDialog extends JDialog implements ActionListener
{
	// Member Variables
	private boolean accepted;
	private JButton acceptButton;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JTextArea license;
	private JLabel licenseLabel;
	private JScrollPane licenseScroller;
	private static final String ACCEPT_ACTION = "_accept";
	private static final String CANCEL_ACTION = "_cancel";

	/** Creates new form LicenseDialog */
	public LicenseDialog (Frame parent, boolean modal) 
	{
		// The dialog is always modal, whatever the modal argument says. That argument only picks
		// the button labels, so display() blocks until the dialog is hidden in either mode.
		super (parent, true);
		initComponents (modal);
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents (boolean modal)//GEN-BEGIN:initComponents
	{

		licenseLabel = new JLabel();
		licenseScroller = new JScrollPane();
		license = new JTextArea();
		buttonPanel = new JPanel();
		acceptButton = new JButton();
		cancelButton = new JButton();

		GridBagConstraints gridBagConstraints1;

		getContentPane().setLayout(new GridBagLayout());

		// Closing the window runs cancelAction(), so it counts as not accepted, the same as the
		// Cancel or Close button.
		setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
		setTitle("License Agreement");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				cancelAction();
			}
		});

		licenseLabel.setText("Do you accept the terms of this license agreement?");

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		getContentPane().add(licenseLabel, gridBagConstraints1);

		license.setEditable(false);
		// Style 0 is Font.PLAIN.
		license.setFont(new Font ("Monospaced", 0, 12));

		licenseScroller.setViewportView(license);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		getContentPane().add(licenseScroller, gridBagConstraints1);

		// If in standard mode, show an Accept button. Otherwise, show OK
		if (modal)
		{
			// When modal is true the buttons read Accept/Cancel, otherwise Okay/Close. In both
			// cases this button sets accepted to true.
			acceptButton.setMnemonic('a');
			acceptButton.setText("Accept");
		}
		else
		{
			acceptButton.setMnemonic('o');
			acceptButton.setText("Okay");
		}
		acceptButton.setActionCommand(ACCEPT_ACTION);
		acceptButton.addActionListener(this);

		buttonPanel.add(acceptButton);

		// Show Cancel if in modal mode. Otherwise, show Close
		if (modal)
		{
			cancelButton.setMnemonic('c');
			cancelButton.setText("Cancel");
		}
		else
		{
			cancelButton.setMnemonic('c');
			cancelButton.setText("Close");
		}
		cancelButton.setActionCommand(CANCEL_ACTION);
		cancelButton.addActionListener(this);

		buttonPanel.add(cancelButton);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		getContentPane().add(buttonPanel, gridBagConstraints1);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Same centering as HelpFrame: a 640x480 dialog at (640, 300) on a 1920x1080 screen.
		setBounds((screenSize.width-640)/2, (screenSize.height-480)/2, 640, 480);
	}//GEN-END:initComponents

	/**
	 * This method programatically does what clicking the Accept button will do.
	 */
	private void acceptAction()
	{
		// accepted must be set before hiding. Hiding the modal dialog releases the blocked
		// display() call, whose caller reads wasAccepted() next.
		this.accepted = true;
		this.setVisible(false);
	}

	/**
	 * This method programmatically does what clicking the Cancel button
	 * will do.
	 */
	private void cancelAction()
	{
		// Any way of closing other than Accept leaves accepted false.
		this.accepted = false;
		this.setVisible(false);
	}

	/**
	 * Returns true if the accept button was clicked, or false
	 * if any other action closed the window/dialog.
	 * @return true if the user accepted it, false otherwise
	 */
	public boolean wasAccepted()
	{
		// This is false until Accept is clicked during the most recent display(), because
		// display() resets it first.
		return (accepted);
	}

	/**
	 * Displays the dialog box with the specified text in it. Do not forget
	 * to check wasAccepted() if this is used in modal mode.
	 * @param text the license text to display
	 */
	public void display (String text)
	{
		// Prepare to display
		this.accepted = false;
		// accepted was just reset to false, so an earlier acceptance does not carry over to this
		// showing.
		this.license.setText(text);
		// Without this the text area would open scrolled to the end of the license.
		this.license.setCaretPosition(0);//put at the top
		// Now display
		this.setVisible (true);
	}

	/**
	 * This method forwards ActionEvents to the appropriate action method.
	 * @param evt the ActionEvent object
	 */
	public void actionPerformed (ActionEvent evt) 
	{
		String actionCommand = evt.getActionCommand();
		// Only ACCEPT_ACTION and CANCEL_ACTION are bound. Any other command is logged, and
		// accepted keeps its value.
		if (actionCommand.equals(ACCEPT_ACTION))
			this.acceptAction();
		else if (actionCommand.equals(CANCEL_ACTION))
			this.cancelAction();
		else
		{
			EventLogger.getInstance().logError(
					"Unknown action command " + actionCommand + " seen in LicenseDialog.actionPerformed()...");
		}
	}

	/*
	 * @return the string representation of this LicenseDialog
	 */
	public String toString() 
	{
		return ("LicenseDialog" + 
				"[license label=" + this.licenseLabel + ", " + 
				"license=" + this.license + ", " + 
				"accept button=" + this.acceptButton + ", " + 
				"cancel button=" + this.cancelButton + "]");
	}
}

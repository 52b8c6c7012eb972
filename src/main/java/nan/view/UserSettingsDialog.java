/*
 * A modal dialog for editing the name, email and signature held by a shared UserSettings object.
 * display() copies the current values into the fields, resets the modified flag and shows the
 * dialog, which blocks the caller until the dialog is hidden. OK, or Enter in the name or email
 * field, builds a fresh UserSettings from the fields and hands it to the shared object only when
 * it differs. Cancel and the window close button just hide the dialog, so one instance can be
 * shown again and again. Afterwards the caller reads isModified() to learn whether anything
 * changed.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import nan.model.UserSettings;
import nan.tools.EventLogger;

public class UserSettingsDialog  extends JDialog
								implements  ActionListener, FocusListener,  KeyListener
{
	/**
	 * Shared settings object passed in by the caller; okAction is the only place that writes to
	 * it.
	 */
	private UserSettings settings;
	//Swing Components
	private JPanel   		buttonPanel;

	private JLabel			nameLabel;
	private JTextField 		name;

	private JLabel 			emailLabel;
	private JTextField 		email;

	private JButton 		okButton;
	private JButton 		cancelButton;

	private JTextArea     signature;
	private JScrollPane   signatureScroller;
	private JLabel 		  signatureLabel;

	private JSeparator 	  separator;

	//Others
	private boolean modified;

	//Constants
	private static final String OK_ACTION      = "_ok";
	/**
	 * These commands are attached to the buttons and matched again in actionPerformed, so both
	 * places must use the same constants.
	 */
	private static final String CANCEL_ACTION  = "_cancel";
	
	/**
	 * The true argument makes the dialog modal. The fields stay empty until display() fills them.
	 */
	public UserSettingsDialog(Frame parent, UserSettings uSettings)
	{
		super(parent, true);
		this.settings = uSettings;
		initComponents();
	}
	
	
	private void initComponents()
	{
		Font menusFont = new Font("Monospaced", Font.PLAIN, 12);
		
		nameLabel        = new JLabel();
		name             = new JTextField();
		emailLabel       = new JLabel();
		email            = new JTextField();
		separator        = new JSeparator();
		signatureLabel   = new JLabel();
		buttonPanel      = new JPanel();       
		okButton         = new JButton();
		cancelButton     = new JButton();
		signatureScroller= new JScrollPane();
		signature	     = new JTextArea();
		
		getContentPane().setLayout(new GridBagLayout());     
		// Closing the window does nothing by default; the listener below sends it through
		// cancelAction, so the dialog is only hidden and stays reusable.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setTitle("User Settings");
		setFont(new Font("Alba", Font.PLAIN, 10));  
		   addWindowListener(new WindowAdapter()
   								{
   									public void windowClosing(WindowEvent evt)
   									{
   										cancelAction();
   									}
   								});
		
		nameLabel.setDisplayedMnemonic('n');
		nameLabel.setLabelFor(name);
		nameLabel.setText("Name: ");
		// Rows of the grid: 0 is name, 1 is email, 2 is the separator across both columns, 3 is
		// the signature and 4 is the buttons. Column 0 gets a weightx of 0.05 and column 1 gets
		// 0.95, so extra width mostly goes to the inputs.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.050000;
		getContentPane().add(nameLabel, gridBagConstraints);
		
		// The key listener lets Enter in this field commit the dialog through keyPressed.
		name.addFocusListener(this);
		name.addKeyListener(this);
		name.setFont(menusFont);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 0, 0, 10);
		gridBagConstraints.weightx = 0.950000;
		getContentPane().add(name, gridBagConstraints);
		
		emailLabel.setDisplayedMnemonic('e');
		emailLabel.setLabelFor(email);
		emailLabel.setText("Email: ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.050000;
		getContentPane().add(emailLabel, gridBagConstraints);
		
		email.addFocusListener(this);
		email.addKeyListener(this);
		email.setFont(menusFont);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		gridBagConstraints.weightx = 0.950000;
		getContentPane().add(email, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 10, 10, 10);
		gridBagConstraints.weightx = 1.000000;
		getContentPane().add(separator, gridBagConstraints);

		signatureLabel.setDisplayedMnemonic('s');
		signatureLabel.setLabelFor(signature);
		signatureLabel.setText("Signature: ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.050000;
		getContentPane().add(signatureLabel, gridBagConstraints);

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
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints.weightx = 1.000000;
		// The buttons take 0.3 of the extra height and the signature area takes 0.7, so most
		// vertical growth goes to the signature.
		gridBagConstraints.weighty = 0.3;
		getContentPane().add(buttonPanel, gridBagConstraints);
		
		// No key listener is added here, so Enter in the signature inserts a newline instead of
		// committing.
		signature.addFocusListener(this);
		signature.setFont(menusFont);
		signature.setLineWrap(true);
		signature.setBorder(null);
		this.signatureScroller.setViewportView(signature);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		gridBagConstraints.weightx = 0.950000;
		gridBagConstraints.weighty = 0.7;
		getContentPane().add(signatureScroller, gridBagConstraints);

		// Centres a 400 by 300 window: on a 1920 by 1080 screen x is (1920-400)/2 = 760 and y is
		// (1080-300)/2 = 390.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((screenSize.width-400)/2, (screenSize.height-300)/2, 400, 300);
	}
	
    /**
     * Leaves both the shared settings and the modified flag untouched, so isModified() stays false
     * after a cancel.
     */
    private void cancelAction()
    {
    	setVisible(false);
    }

    private void okAction()
    {
		//Transposer les donnees de l'interface dans les donnees de la class UserSettings
		UserSettings tmp = new UserSettings();
		// The candidate object is built from the current field text before anything is compared.
		tmp.setName(this.name.getText());
		tmp.setEmail(this.email.getText());
		tmp.setSignature(this.signature.getText());
    	// Only a difference from the current settings sets modified and passes the candidate to
    	// transpose. Pressing OK with unchanged fields therefore reports no modification.
    	if(!this.settings.equals(tmp))
    	{
	    	this.modified = true;
	    	settings.transpose(tmp);
		}
		setVisible(false);
    }
	
	/**
	 * The flag is reset first so each showing reports only its own changes. Setting each caret to
	 * 0 shows the start of long text.
	 */
	public void display()
	{
		modified = false;
		name.setText(settings.getName());
		name.setCaretPosition(0);
		email.setText(settings.getEmail());
		email.setCaretPosition(0);
		signature.setText(settings.getSignature());
		signature.setCaretPosition(0);
		// The dialog is modal, so this call returns only after okAction or cancelAction hides it.
		setVisible(true);
	}
	
	/**
	 * Only meaningful after display() has returned.
	 */
	public boolean isModified()
	{
		return modified;
	}
	
	public void actionPerformed(ActionEvent evt)
	{
	   String ac = evt.getActionCommand();

	   // Unknown commands are logged instead of thrown, so the dialog stays open.
	   if (ac.equals(OK_ACTION))
		    okAction();
	   else if (ac.equals(CANCEL_ACTION))
		    cancelAction();
	   else
	   		EventLogger.getInstance().logError("Invalid action command "+ac+" in UserSettingsDialog...");
	}

	public void focusGained(FocusEvent evt)
	{
		Object source = evt.getSource();
		// Selecting all text on focus lets typing replace the whole value. Every component that
		// registers this listener is a text component, so the logging branch acts as a guard.
		if(source instanceof javax.swing.text.JTextComponent)
			((javax.swing.text.JTextComponent)source).selectAll();
		else
			EventLogger.getInstance().logError("Source is not a JTextComponent in UserSettingsDialog.focusGained()...");
	}
	
	public void focusLost(FocusEvent evt)
	{
		// Ne fait rien !
	}

    public void keyPressed(KeyEvent evt)
    {
          // Uses keyPressed rather than keyTyped, so Enter commits as soon as the key goes down.
          if(evt.getKeyCode()==KeyEvent.VK_ENTER)
             okAction();
    }

    public void keyReleased(KeyEvent evt)
    {
      // Ne fait rien !
    }

    public void keyTyped(KeyEvent evt)
    {
      // Ne fait rien !
    }

    public String toString()
    {
    	return "UserSettings[name="+name+", email="+email+", signature="+signature+"]";
    }
}

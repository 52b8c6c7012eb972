package nan.view;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import nan.NaN;
import nan.controller.ComposeMenu;
import nan.model.Attachment;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.tools.EventLogger;

/**
 * This class implements the UI for sending newsgroup posts.
 * 
 */
public class ComposeFrame extends JFrame implements ActionListener
{
	// Constants
	private static final String SEND_ACTION   = "_send";
	private static final String CANCEL_ACTION = "_cancel";
	// Member Variables
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JEditorPane editor;
	private JScrollPane editorScroller;
	private JLabel from;
	private JLabel fromLabel;
	private JTextField newsgroups;
	private JLabel newsgroupsLabel;
	private JButton sendButton;
	private JSeparator separator;
	private JSeparator separator2;
	private JTextField subject;
	private JLabel subjectLabel;
	private View      parent;
	private JLabel attachmentsLabel;
	private JLabel attachments;
	private String references;
	/**
	 * This frame is passed to ComposeMenu during field initialization, before initComponents()
	 * runs, so every component field is still null at that point.
	 */
	private ComposeMenu menu     = new ComposeMenu(this);
	/**
	 * One Message per frame. Attachments build up on it as they are added, and sendButtonAction()
	 * later sets its header and body, so attachments added before Send go out with the post.
	 */
	private Message message = new Message();

	/**
	 * Creates new form ComposeFrame
	 * @param parent a reference to the parent View
	 */
	public ComposeFrame(View parent) 
	{
		// parent must not be null when Send is pressed, because sendButtonAction() gets its NNTP
		// client from it.
		this.parent = parent;
		initComponents ();
		setJMenuBar(menu);
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		buttonPanel = new JPanel();
		sendButton = new JButton();
		cancelButton = new JButton();
		separator = new JSeparator();
		fromLabel = new JLabel();
		from = new JLabel();
		newsgroupsLabel = new JLabel();
		newsgroups = new JTextField();
		subjectLabel = new JLabel();
		subject = new JTextField();
		attachmentsLabel = new JLabel();
		attachments = new JLabel();
		separator2 = new JSeparator();
		editorScroller = new JScrollPane();
		editor = new JEditorPane();

		GridBagConstraints gridBagConstraints1;

		getContentPane().setLayout(new GridBagLayout());

		// Closing the window also runs cancelButtonAction() through the listener below, so the
		// close box and the Cancel button both end up disposing the frame.
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		setTitle("Message Composer");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				cancelButtonAction();
			}
		});

		sendButton.setMnemonic('s');
		sendButton.setText("Send");
		sendButton.setActionCommand(SEND_ACTION);
		sendButton.addActionListener(this);

		buttonPanel.add(sendButton);

		cancelButton.setMnemonic('c');
		cancelButton.setText("Cancel");
		cancelButton.setActionCommand(CANCEL_ACTION);
		cancelButton.addActionListener(this);

		buttonPanel.add(cancelButton);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		getContentPane().add(buttonPanel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 15, 5, 15);
		gridBagConstraints1.weightx = 0.8;
		getContentPane().add(separator, gridBagConstraints1);

		fromLabel.setText("From: ");

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 0.05;
		getContentPane().add(fromLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
		gridBagConstraints1.weightx = 0.95;
		getContentPane().add(from, gridBagConstraints1);

		newsgroupsLabel.setDisplayedMnemonic('n');
		newsgroupsLabel.setLabelFor(newsgroups);
		newsgroupsLabel.setText("Newsgroups: ");

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 0.05;
		getContentPane().add(newsgroupsLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
		gridBagConstraints1.weightx = 0.95;
		getContentPane().add(newsgroups, gridBagConstraints1);

		subjectLabel.setDisplayedMnemonic('u');
		subjectLabel.setLabelFor(subject);
		subjectLabel.setText("Subject: ");

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 0.05;
		getContentPane().add(subjectLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
		gridBagConstraints1.weightx = 0.95;
		getContentPane().add(subject, gridBagConstraints1);

		attachmentsLabel.setText("Attachments: ");

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 0.05;
		getContentPane().add(attachmentsLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
		gridBagConstraints1.weightx = 0.95;
		getContentPane().add(attachments, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(10, 15, 5, 15);
		gridBagConstraints1.weightx = 0.8;
		getContentPane().add(separator2, gridBagConstraints1);

		editor.setFont(new Font ("Monospaced", Font.PLAIN, 14));

		editorScroller.setViewportView(editor);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		getContentPane().add(editorScroller, gridBagConstraints1);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers an 800x600 window. On a 1920x1080 screen the origin is ((1920-800)/2,
		// (1080-600)/2) = (560, 240). On a screen narrower than 800 the offset goes negative.
		setBounds((screenSize.width-800)/2, (screenSize.height-600)/2, 800, 600);
	}//GEN-END:initComponents

	/**
	 * This method programmatically executes the actions associated with
	 * the send button. 
	 */
	public void sendButtonAction() 
	{
		// Build a MessageHeader
		MessageHeader header = new MessageHeader();
		// Headers are added in this order. From, Subject and Newsgroups are added even when their
		// text is empty.
		header.addHeader ("X-Newsreader", NaN.APP_NAME + " " + NaN.APP_VERSION);
		header.addHeader ("From", this.from.getText());
		header.addHeader ("Subject", this.subject.getText());
		header.addHeader ("Newsgroups", this.newsgroups.getText());
		// Only null skips the References header. An empty string is still added as an empty
		// header.
		if (this.references != null)
			header.addHeader ("References", this.references);
		/* If this is a new thread we don't have references so we don't need to set anything.
		 * If we're replying to a message we put its message-id in the references so the server
		 * knows what we're replying too.
		 */
		// Build a message object
		message.setHeader (header);
		// The body is the editor text exactly as shown, including the intro that display() may
		// have put in front of it.
		message.setBody (this.editor.getText());
		// Try to post the message
		if (!parent.getNNTPClient().post(message))
		{
			// The error dialog is modal, so the frame stays open until it is dismissed. After that
			// the frame is closed anyway, and the text of a failed post is not kept.
			EventLogger.getInstance().logError("Unable to post message in View.postMessage()...");
			JOptionPane.showMessageDialog(this, "Unable to post your message.", "Error posting message.", JOptionPane.ERROR_MESSAGE);
		}
		// No matter what, we're done with this window
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * This method does what clicking the Cancel button does
	 */
	public void cancelButtonAction()
	{
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * This method adds an attachment to the message.
	 */
	public void addAttachmentAction()
	{
		// A LOAD dialog is modal, so setVisible(true) blocks until the user picks a file or
		// cancels. On cancel, getFile() returns null.
		FileDialog dialog = new FileDialog(this, "Add Attachment", FileDialog.LOAD);
		dialog.setVisible(true);
		if (dialog.getFile() != null)
		{
			/* Create an attachment object and add
			 * it to the message object.
			 */
			File attachmentFile = new File (dialog.getDirectory(), dialog.getFile());
			Attachment attachment = Attachment.encode(attachmentFile);
			this.message.addAttachment(attachment);
			/* Add the file name to the menu.
			 * When the menu item is selected it will call
			 * removeAttachmentAction().
			 */
			menu.addAttachment(dialog.getFile());
			// Rebuild the attachments label
			buildAttachmentsLabel();
		}
	}

	/**
	 * This method removes an attachment from the message. The string passed in is the
	 * menu label that was selected.
	 * @param name the file name selected from the menu list
	 */
	public void removeAttachmentAction(String name)
	{
		// The label is rebuilt only after an attachment is actually removed. A name with no match
		// leaves the message and the label unchanged.
		if (message != null)
		{
			for (int i = 0; i < message.getAttachmentCount(); i ++)
			{
				// name must not be null, because equals is called on it. When several attachments
				// share a name, only the first is removed.
				if (name.equals(message.getAttachment(i).getName()))
				{
					message.removeAttachment(i);
					// Exit the loop
					i = message.getAttachmentCount();
					// Rebuild the attachments label
					buildAttachmentsLabel();
				}
			}
		}
	}

	// Shows the attachment names as a comma-separated list
	private void buildAttachmentsLabel()
	{
		// With no attachments the label is cleared to empty text. With two attachments "a.txt" and
		// "b.png" it reads "a.txt, b.png".
		String newLabel = "";
		if (message != null)
		{
			for (int i = 0; i < message.getAttachmentCount(); i ++)
			{
				String attachmentName = message.getAttachment(i).getName();
				if (newLabel.length() == 0)
					newLabel = attachmentName;
				else
					newLabel = newLabel + ", " + attachmentName;
			}
		}
		this.attachments.setText(newLabel);
	}

	/**
	 * Call this method to display the window. Specify the following:
	 * @param from the sender shown in the From field
	 * @param newgs the list of comma-delimited newgroups the message should be posted to
	 * @param subj the subject of the message
	 * @param msg the original message
	 * @param intro text for the beginning of the reply. Can be blank
	 * @param references the references header value, or null for a new thread
	 */
	public void display (String from, String newgs, String subj, String msg, String intro, String references) 
	{
		this.references = references;
		this.from.setText(from);
		this.newsgroups.setText(newgs);
		this.subject.setText(subj);
		// msg must not be null. When both are empty the editor text is left as it was.
		if (msg.length() > 0 || intro.length() > 0)
		{
			// Prepend the intro
			msg = intro + "\n\n" + msg;
			// Display the message
			this.editor.setText (msg);
			// setText leaves the caret at the end. Moving it to 0 scrolls the view to the start of
			// the quoted text.
			this.editor.setCaretPosition(0);//put at the top	
		}	
		this.setVisible (true);
	}

	/**
	 * Call this method to display the window for forwarding/composing a message.
	 * @param from the sender shown in the From field
	 * @param newgs the list of comma-delimited newgroups the message should be posted to
	 * @param msg the original message
	 */
	public void display (String from, String newgs, String msg) 
	{
		// The subject and intro are empty and references is null, so the post starts a new thread
		// with no References header.
		this.display(from,newgs,"",msg,"",null);
	}

	// This method forwards ActionEvents to the appropriate action method
	public void actionPerformed (ActionEvent evt)
	{
		String actionCommand = evt.getActionCommand();
		// Only SEND_ACTION and CANCEL_ACTION are bound in this frame. Any other command is logged
		// and otherwise ignored.
		if (actionCommand.equals(SEND_ACTION))
			this.sendButtonAction();
		else if (actionCommand.equals(CANCEL_ACTION))
			this.cancelButtonAction();
		else
		{
			EventLogger.getInstance().logError(
					"Invalid action command " + actionCommand + " in ComposeFrame.actionPerformed()...");
		}
	}

	// An override of toString()
	public String toString() 
	{
		return ("ComposeFrame[from=" + this.from + ", newsgroups=" + this.newsgroups
				+ ", editor=" + this.editor + "]");
	}
}

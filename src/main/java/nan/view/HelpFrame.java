package nan.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import nan.NaN;
import nan.tools.EventLogger;

/**
 * This class implements the NaN online help form, which is just a Swing JEditorPane
 * (with HTML enabled) that reads in the help file.
 *
 */
public class HelpFrame extends JFrame implements HyperlinkListener 
{
	private JEditorPane helpPane;
	private JScrollPane helpScroller;

	/**
	 * Creates new form HelpFrame 
	 */
	public HelpFrame() 
	{
		initComponents ();
	}
	

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{

		helpScroller = new JScrollPane();
		helpPane = new JEditorPane();

		getContentPane().setLayout(new GridBagLayout());

		// Closing only hides the frame and never disposes it. It can be shown again without
		// building it or reading the help file a second time.
		setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("NaN Documentation");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeAction();
			}
		});

		// The content type must be set before read() so that the file is parsed as HTML rather
		// than plain text.
		helpPane.setContentType("text/html");
		try 
		{
			FileReader in = new FileReader(NaN.HELP_FILE);
			helpPane.read(in, null);
			in.close();
		} 
		catch (IOException ioe) 
		{
			// If the help file cannot be opened or read, the error is logged and the frame still
			// opens, with an empty pane.
			EventLogger.getInstance().logError("IOException during HelpFrame.initComponents()...");
		}
		// JEditorPane fires hyperlink events only while it is not editable, so this is needed for
		// hyperlinkUpdate() to be called.
		helpPane.setEditable(false);
		helpPane.addHyperlinkListener(this);
		helpScroller.setViewportView(helpPane);

		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		getContentPane().add(helpScroller, gridBagConstraints1);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers a 640x480 window. On a 1920x1080 screen the origin is (640, 300).
		setBounds((screenSize.width-640)/2, (screenSize.height-480)/2, 640, 480);
	}//GEN-END:initComponents

	private void closeAction()
	{
		this.setVisible(false);
	}

	/**
	 * This method is called when one of the hyperlinks on the page is selected.
	 * Here, we want to update the current location to the hyperlink --
	 * scrolling to it.
	 *
	 * @param evt this contains the information about the event
	 */
	public void hyperlinkUpdate (HyperlinkEvent evt) 
	{
		HyperlinkEvent.EventType eventType = evt.getEventType();
		// Only ACTIVATED acts, and ENTERED and EXITED are ignored. The link's description text,
		// without its '#', is handed to scrollToReference, so links work only within the loaded page.
		if (eventType == HyperlinkEvent.EventType.ACTIVATED) 
		{
			// Only scroll to the linked anchor
			this.helpPane.scrollToReference (evt.getDescription().replaceFirst("^#", ""));
		}
	}
	
	/*
	 * @return the string representation of this HelpFrame
	 */
	public String toString() 
	{
		return ("HelpFrame[" + "scroll pane=" + this.helpScroller + ", " + "editor pane=" + this.helpPane + "]");
	}
	
}

package nan.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

import nan.NaN;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;
import nan.nntp.NNTPClient;
import nan.nntp.NNTPClientImpl;
import nan.tools.BackgroundCacheWriter;
import nan.tools.BackgroundDirectoryDeleter;
import nan.tools.BackgroundNewsgroupListDownloader;
import nan.tools.BackgroundWriter;
import nan.tools.EventLogger;
import nan.tools.XMLSerializer;

/**
 * Dialog for selecting the list of newsgroups to subscribe to.
 */
public class NewsgroupDialog extends JDialog implements ActionListener, MouseListener {
	
	private JList available;
	private JLabel availableLabel;
	private JScrollPane availableScroller;
	private JPanel buttonPanel;
	private JButton refreshButton;
	private JButton addButton;
	private JList subscribed;
	private JLabel subscribedLabel;
	private JScrollPane subscribedScroller;
	private JButton removeButton;
	private JButton filterButton;
	private JTextField search;
	private JPanel searchPanel;
	
	private View parent;
	private NewsgroupList availableList;
	private NewsgroupList subscribedList;
	private NewsgroupList current;
	
	private boolean availableModified;
	private boolean subscribedModified;
	
	private static final String ADD_ACTION = "_add";
	private static final String REMOVE_ACTION = "_remove";
	private static final String REFRESH_ACTION = "_refresh";
	private static final String FILTER_ACTION = "_filter";
	
	/**
	 * Constructs a new NewsgroupDialog instance.
	 *
	 * @param parent Parent window.
	 */	
	public NewsgroupDialog(View parent) {
		// Modal dialog: the setVisible(true) call in display() blocks the caller until the dialog
		// is hidden again.
		super(parent, true);
		this.parent = parent;
		initComponents();
	}
	
	/**
	 * Initializes GUI components.
	 */
	private void initComponents() {
		availableLabel = new JLabel();
		subscribedLabel = new JLabel();
		available = new JList();
		subscribed = new JList();
		availableScroller = new JScrollPane();
		subscribedScroller = new JScrollPane();
		refreshButton = new JButton();
		buttonPanel = new JPanel();
		addButton = new JButton();
		removeButton = new JButton();
		searchPanel = new JPanel();
		search = new JTextField();
		filterButton = new JButton();
		getContentPane().setLayout(new GridBagLayout());
		// Closing from the title bar only hides the dialog through closeAction(), so the same
		// instance can be shown again by display().
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Newsgroup Selection Dialog");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeAction();
			}
			// AWT fires windowOpened only the first time a window is made visible, so the download
			// prompt appears at most once per dialog instance.
			public void windowOpened(WindowEvent e) {
				openAction();
			}
		});
		availableLabel.setText("Available Newsgroups");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
		getContentPane().add(availableLabel, gridBagConstraints1);
		subscribedLabel.setText("Subscribed Newsgroups");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
		getContentPane().add(subscribedLabel, gridBagConstraints1);
		available.setBorder(new LineBorder(new Color(0, 0, 0)));
		available.addMouseListener(this);
		availableScroller.setViewportView(available);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridheight = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints1.weightx = 0.45;
		gridBagConstraints1.weighty = 1.0;
		getContentPane().add(availableScroller, gridBagConstraints1);
		subscribed.setBorder(new LineBorder(new Color(0, 0, 0)));
		subscribed.addMouseListener(this);
		subscribedScroller.setViewportView(subscribed);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridheight = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints1.weightx = 0.45;
		gridBagConstraints1.weighty = 1.0;
		getContentPane().add(subscribedScroller, gridBagConstraints1);
		refreshButton.setText("Refresh");
		refreshButton.setActionCommand(REFRESH_ACTION);
		refreshButton.addActionListener(this);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
		getContentPane().add(refreshButton, gridBagConstraints1);
		buttonPanel.setLayout(new GridBagLayout());
		addButton.setText("Add");
		addButton.setActionCommand(ADD_ACTION);
		addButton.addActionListener(this);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		buttonPanel.add(addButton, gridBagConstraints1);
		removeButton.setText("Remove");
		removeButton.setActionCommand(REMOVE_ACTION);
		removeButton.addActionListener(this);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		buttonPanel.add(removeButton, gridBagConstraints1);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridheight = 2;
		getContentPane().add(buttonPanel, gridBagConstraints1);
		searchPanel.setLayout(new GridBagLayout());
		search.setActionCommand(FILTER_ACTION);
		search.addActionListener(this);
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.weightx = 0.5;
		searchPanel.add(search, gridBagConstraints2);
		filterButton.setText("Filter");
		filterButton.setActionCommand(FILTER_ACTION);
		filterButton.addActionListener(this);
		searchPanel.add(filterButton, new GridBagConstraints());
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		getContentPane().add(searchPanel, gridBagConstraints1);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a 550x550 window on the screen; on a 1920x1080 screen it is placed at x=685,
		// y=265.
		setBounds((screenSize.width - 550) / 2, (screenSize.height - 550) / 2, 550, 550);
	}
	
	/**
	 * Called when the dialog is closed.
	 */
	private void closeAction() {
		setVisible(false);
	}
	
	/**
	 * Called when the dialog is opened.
	 */
	private void openAction() {
		// The download is offered only when no available newsgroups are known yet. display() sets
		// availableList before the window opens.
		if (availableList.getSize() == 0) {
			int result = JOptionPane.showConfirmDialog(this,
					"Would you like to download the list of " +
					"available Newsgroups?",
					"Download Newsgroup List?",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
				
			if (result == JOptionPane.YES_OPTION) {
				refreshAction();
			}
		}
	}
	
	/**
	 * Called when the 'Add' button is pressed.  Adds every selected
	 * Newsgroup in the "Available Newsgroups" list to the "Subscribed
	 * Newsgroups" list.
	 */
	private void addAction() {
		// These indices refer to the model currently shown, which may be the filtered list. That
		// is why they are looked up in current rather than in availableList.
		int[] indices = available.getSelectedIndices();
		
		for (int index = 0; index < indices.length; index++) {
			Newsgroup add = current.get(indices[index]);
			subscribedList.add(add);
		}
		
		// The flag is set only when at least one newsgroup was selected.
		if (indices.length > 0) {
			subscribedModified = true;
		}
	}
	
	/**
	 * Called when the 'Remove' button is pressed.  Removes every selected
	 * Newsgroup from the "Subscribed Newsgroups" list, deletes its cache
	 * directory and saves the subscribed list.
	 */
	private void removeAction() {
		int[] indices = subscribed.getSelectedIndices();
	
		// Removes from the highest index down, so earlier removals do not shift the later ones.
		// With [1, 3] selected, removing 1 first would move 3 to index 2.
		for (int index = indices.length - 1; index >= 0; index--) {
			Newsgroup newsgroup = subscribedList.remove(indices[index]);
			// Each removed newsgroup's cache directory is deleted on its own thread. The thread is
			// registered with the parent view.
			File directory = BackgroundCacheWriter.getCacheDirectory(newsgroup);
			BackgroundDirectoryDeleter deleter =
				new BackgroundDirectoryDeleter(directory);
			deleter.start();
			parent.addBackgroundThread(deleter);
		}
		
		// The subscribed list is written out on every call, even when nothing was selected.
		File path = XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY, NaN.SUBSCRIBED_NEWSGROUPS_FILE);
		BackgroundWriter writer = new BackgroundWriter(subscribedList, path);
		writer.start();
		parent.addBackgroundThread(writer);
		
		if (indices.length > 0) {
			subscribedModified = true;
		}
	}
	
	/**
	 * Called when the 'Refresh' button is pressed.  Downloads the current
	 * list of available newsgroups from the specified NNTP server.
	 */
	private void refreshAction() {
		NNTPClient client = parent.getNNTPClient();
	
		// When the client is not connected, Refresh does nothing and no message is shown.
		if (client.isConnected()) {
			WaitDialog dialog = new WaitDialog(parent);
			((NNTPClientImpl)client).setWaitDialog(dialog);
		
			BackgroundNewsgroupListDownloader downloader =
				new BackgroundNewsgroupListDownloader(dialog,
						parent.getNNTPClient());
			downloader.start();
			parent.addBackgroundThread(downloader);
							
			// Keeps re-showing the wait dialog until the downloader reports that it has finished.
			while (!downloader.isFinished()) {
				dialog.display("Reading from NNTP server",
						"Please wait...");
			}
							
			dialog.dispose();
			((NNTPClientImpl)client).setWaitDialog(null);
		
			// The caller's availableList object is kept and handed the downloaded list, while the
			// view switches to the downloaded list's model.
			NewsgroupList newsgroups = downloader.getNewsgroupList();
			availableList.transpose(newsgroups);
			available.setModel(newsgroups.getListModel());
			current = availableList;
			availableModified = true;
		}
	}

	/**
	 * Called when the 'Filter' button is pressed.  Filters the Newsgroups
	 * found in the available Newsgroups list.
	 */
	private void filterAction() {
		// Matching is a case-insensitive prefix test, so "COMP." matches "comp.lang.java".
		String search = this.search.getText().toLowerCase();
		
		// Empty search text restores the full available list.
		if (search.length() > 0) {
			NewsgroupList filtered = new NewsgroupList();
			
			for (int index = 0; index < availableList.getSize(); index++) {
				Newsgroup newsgroup = availableList.get(index);
	
				if (newsgroup.getName().toLowerCase().startsWith(search)) {
					filtered.add(newsgroup);
				}
			}
			
			available.setModel(filtered.getListModel());
			// current must always match the model shown in the list, or Add would pick newsgroups
			// by the wrong indices.
			current = filtered;
		} else {
			available.setModel(availableList.getListModel());
			current = availableList;
		}
	}
	
	/**
	 * Returns true if the list of available newsgroups was
	 * modified via the 'Refresh' button.
	 */
	public boolean wasAvailableModified() {
		return availableModified;
	}
	
	/**
	 * Returns true if the list of subscribed newsgroups was
	 * modified via the 'Add' and/or 'Remove' buttons.
	 */
	public boolean wasSubscribedModified() {
		return subscribedModified;
	}
	
	/**
	 * Displays the NewsgroupDialog with the given lists.
	 */
	public void display(NewsgroupList availableList,
			NewsgroupList subscribedList) {
		// Both flags are reset on each display so they report only this session's changes. The
		// filter is also dropped by pointing current back at the full list.
		availableModified = false;
		subscribedModified = false;
		this.current = availableList;
		this.availableList = availableList;
		this.subscribedList = subscribedList;		
		available.setModel(availableList.getListModel());
		subscribed.setModel(subscribedList.getListModel());
		// Returns only after the dialog is hidden, at which point the caller can read
		// wasAvailableModified() and wasSubscribedModified().
		setVisible(true);
	}

	/**
	 * Invoked when a button is pressed.
	 *
	 * @param e Triggered event.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		
		// The Filter button and Enter in the search field share FILTER_ACTION.
		if (actionCommand.equals(ADD_ACTION)) {
			addAction();
		} else if (actionCommand.equals(REMOVE_ACTION)) {
			removeAction();
		} else if (actionCommand.equals(REFRESH_ACTION)) {
			refreshAction();
		} else if (actionCommand.equals(FILTER_ACTION)) {
			filterAction();
		} else {
			EventLogger.getInstance().logError("Invalid action command " +
				actionCommand + " in NewsgroupDialog.actionPerformed()...");
		}
	}
	
	/**
	 * Invoked when the mouse button has been clicked (pressed and
	 * released) on a component.
	 *
	 * @param e Triggered event.
	 */	
	public void mouseClicked(MouseEvent e) {
		// A double-click acts on the whole current selection of the list that was clicked, not
		// only on the item under the pointer.
		if (e.getClickCount() == 2) {
			JList list = (JList)e.getSource();
			
			if (list == available) {
				addAction();
			} else if (list == subscribed) {
				removeAction();
			}
		}
	}
	
	/**
	 * Invoked when the mouse button has been released on a component.  This
	 * method does nothing.
	 *
	 * @param e Triggered event.
	 */
	public void mouseReleased(MouseEvent e) {}
	
	/**
	 * Invoked when the mouse button has been pressed on a component.  This
	 * method does nothing.
	 *
	 * @param e Triggered event.
	 */
	public void mousePressed(MouseEvent e) {}
	
	/**
	 * Invoked when the mouse enters a component.  This method does nothing
	 * for this class.
	 *
	 * @param e Triggered event.
	 */
	public void mouseEntered(MouseEvent e) {}
	
	/**
	 * Invoked when the mouse exits a component.  This method does nothing
	 * for this class.
	 *
	 * @param e Triggered event.
	 */
	public void mouseExited(MouseEvent e) {}
	
	/**
	 * Returns a String which represents the object.
	 *
	 * @return A String which represents the object.
	 */
	public String toString() {
		StringBuffer builder = new StringBuffer();
		builder.append("NewsgroupDialog[");
		builder.append("available=");
		builder.append(available);
		builder.append(", subscribed=");
		builder.append(subscribed);
		builder.append(", add button=");
		builder.append(addButton);
		builder.append(", remove button=");
		builder.append(removeButton);
		builder.append(", search=");
		builder.append(search);
		builder.append(", filter button=");
		builder.append(filterButton);
		builder.append(", refresh button=");
		builder.append(refreshButton);
		builder.append("]");
		return builder.toString();
	}
}

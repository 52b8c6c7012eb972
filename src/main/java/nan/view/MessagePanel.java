/*
 * Builds the main reading panel of a newsgroup client: a list of subscribed groups on the left,
 * and on the right a message tree table, a strip of header fields and a read-only body pane, all
 * placed with GridBagLayout. Selection and mouse events from the group list, the tree and the
 * table go to the parent View, which then drives this panel through setMessageTree, display and
 * clear. display keeps the shown Message and builds an attachment popup menu tied to this panel.
 * actionPerformed matches a command string against that message's attachment names, asks for a
 * target file and hands the save to a background thread registered with the parent. The
 * attachments menu and the button's enabled flag are shared state that display and clear always
 * change together.
 */
package nan.view;

import com.sun.treetable.JTreeTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import nan.controller.AttachmentPopupMenu;
import nan.model.Attachment;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.MessageTree;
import nan.model.MessageTreeTableModel;
import nan.tools.BackgroundAttachmentSaver;
import nan.tools.EventLogger;
import nan.tools.NNTPDateFormat;

public class MessagePanel extends JPanel
    implements ActionListener, MouseListener {
    // Newsgroups pane fields.
    private JScrollPane newsgroupScroller;
    /**
     * Shows the ListModel passed to the constructor, so changes made to that model appear here
     * without further calls.
     */
    private JList newsgroupList;
    
    // Message tree pane field.
    private JScrollPane messageTreeScroller;
    /**
     * Its model is the MessageTreeTableModel created in initComponents, and setMessageTree later
     * replaces that model's root.
     */
    private JTreeTable messageTreeTable;

    // Message info. panel and fields.
    private JPanel messageInfoPanel;
    private JLabel fromLabel;
    private JLabel from;
    /**
     * Enabled only while the shown message has attachments; mouseClicked relies on this to know
     * the attachments menu exists.
     */
    private JButton attachmentsButton;
    private JLabel subjectLabel;
    private JLabel subject;
    private JLabel dateLabel;
    private JLabel date;

    // Message parts pane and field.
    private JScrollPane messageScroller;
    private JEditorPane messagePane;

    // Labels.
    private JLabel subscribedLabel;
    private JLabel messagesLabel;

    // Currently displayed message (if any).
    private Message message;

    // Attachments popup menu for currently displayed message.
    private AttachmentPopupMenu attachments;

    // The parent that created this message pane.
    private View parent;

    // Empty tree from model to clear tree.
    private static final MessageTree EMPTY_TREE = new MessageTree();
    
    /** Create a new panel for displaying and manipulating messages.
     */
    public MessagePanel(View parent, ListModel model) {
        // parent must be assigned before initComponents, because that method registers parent as a
        // listener on the group list, the tree and the table.
        this.parent = parent;
        initComponents(model);
    }

    /** Initialize visual components. */
    private void initComponents(ListModel model) {
        newsgroupScroller = new JScrollPane();
        newsgroupList = new JList();

        messageTreeScroller = new JScrollPane();
        messageTreeTable = new JTreeTable(new MessageTreeTableModel());

        messageInfoPanel = new JPanel();
        fromLabel = new JLabel();
        from = new JLabel();
        subjectLabel = new JLabel();
        subject = new JLabel();
        dateLabel = new JLabel();
        date = new JLabel();

        messageScroller = new JScrollPane();
        messagePane = new JEditorPane();

        subscribedLabel = new JLabel();
        messagesLabel = new JLabel();

        attachmentsButton = new JButton();
            
        // Grid bag layout.
        setLayout(new GridBagLayout());

        // Newsgroup list.
        newsgroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        newsgroupList.setModel(model);
        newsgroupList.addListSelectionListener(parent);
        newsgroupList.addMouseListener(parent);
        // Preferred sizes are small placeholders; the weights below decide how much room each pane
        // actually gets.
        newsgroupScroller.setPreferredSize(new Dimension(20, 100));
        newsgroupScroller.setViewportView(newsgroupList);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans rows 1 to 3 so the group list runs alongside the tree, the header strip and the
        // body pane.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // Column 1 parts use weightx 0.9, so spare width is split 1:9 between the group list and
        // the message side.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 1.0;
        add(newsgroupScroller, gridBagConstraints);

        // Message tree.
        TableColumnModel columnModel = messageTreeTable.getColumnModel();
        // The cast depends on JTreeTable's tree being its TreeTableCellRenderer, which the column
        // 0 wrapper needs to draw the tree cells.
        JTreeTable.TreeTableCellRenderer tree = 
            (JTreeTable.TreeTableCellRenderer)messageTreeTable.getTree();
        // Column 0 wraps the tree renderer so unread messages are drawn bold; columns 1 and 2 get
        // their own subject and date renderers.
        columnModel.getColumn(0).setCellRenderer(
            new MessageTableCellRenderer(tree));
        columnModel.getColumn(1).setCellRenderer(
            new SubjectTableCellRenderer());
        columnModel.getColumn(2).setCellRenderer(new DateTableCellRenderer());
       
        // Hiding the root makes its children, the top-level messages, the first visible rows.
        messageTreeTable.getTree().setRootVisible(false);
        messageTreeTable.getTree().addTreeSelectionListener(parent);
        messageTreeTable.addMouseListener(parent);
      
        messageTreeScroller.setPreferredSize(new Dimension(80, 40));
        messageTreeScroller.setViewportView(messageTreeTable);
        messageTreeScroller.getViewport().setBackground(Color.WHITE);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.weightx = 0.9;
        // With the header strip at 0.1 and the body at 0.5, spare height in column 1 is split
        // 4:1:5 among tree, headers and body.
        gridBagConstraints.weighty = 0.4;
        add(messageTreeScroller, gridBagConstraints);

        // Message info. panel.
        messageInfoPanel.setLayout(new GridBagLayout());
        messageInfoPanel.setPreferredSize(new Dimension(80, 20));

        // From.
        fromLabel.setText("From: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.05;
        messageInfoPanel.add(fromLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.95;
        messageInfoPanel.add(from, gridBagConstraints);

        // Attachments button.
        attachmentsButton.setText("Attachments");
        // Starts disabled because no message is shown yet, and attachments is still null.
        attachmentsButton.setEnabled(false);
        // This panel listens to its own button, so a click opens the popup in mouseClicked rather
        // than going to the parent.
        attachmentsButton.addMouseListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // Spans all three header rows so the button sits at the right of From, Subject and Date.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.weighty = 1.0;
        messageInfoPanel.add(attachmentsButton, gridBagConstraints);

        // Subject.
        subjectLabel.setText("Subject: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.05;
        messageInfoPanel.add(subjectLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.95;
        messageInfoPanel.add(subject, gridBagConstraints);

        // Date.
        dateLabel.setText("Date: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        // NORTHWEST with weighty 1.0 lets the date row absorb spare height, keeping the header
        // rows pressed to the top.
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.weighty = 1.0;
        messageInfoPanel.add(dateLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.90;
        gridBagConstraints.weighty = 1.0;
        messageInfoPanel.add(date, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Row 2 puts the header strip between the tree in row 1 and the body pane in row 3.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints.weightx = 0.9;
        gridBagConstraints.weighty = 0.1;
        add(messageInfoPanel, gridBagConstraints);

        // Message pane.
        messageScroller.setPreferredSize(new Dimension(80, 40));
        messagePane.setEditable(false);
        // A fixed-width font keeps plain-text columns and quoted layouts in message bodies
        // aligned.
        messagePane.setFont(new Font("Monospaced", Font.PLAIN, 12));
        messageScroller.setViewportView(messagePane);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        gridBagConstraints.weightx = 0.9;
        gridBagConstraints.weighty = 0.5;
        add(messageScroller, gridBagConstraints);

        // Newsgroups list label.
        subscribedLabel.setText("Subscribed Newsgroups");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(subscribedLabel, gridBagConstraints);

        // Message list label.
        messagesLabel.setText("Newsgroup Messages");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(messagesLabel, gridBagConstraints);
    }

    /** Clear the message tree table and attach the given message tree in its
     *  place.
     *  @param tree The tree of messages to attach.
     */
    public void setMessageTree(MessageTree tree) {
        // The JTreeTable tree's model is the MessageTreeTableModel given to it in initComponents,
        // so this cast holds.
        MessageTreeTableModel model = (MessageTreeTableModel)
            messageTreeTable.getTree().getModel();
        // tree must not be null since its root is read; clear passes the shared EMPTY_TREE to
        // blank the table.
        model.setRoot(tree.getRoot());
        // Scrolls back to the first row so a newly loaded group starts at the top.
        messageTreeTable.getTree().scrollRowToVisible(0);
    }

    /** Display a message in this message panel.
     *  @param message The message to display.
     */
    public void display(Message message) {
        // Save a reference to the displayed message.
        this.message = message;

        // Header values are looked up by lowercase field names such as "from" and "subject".
        MessageHeader header = message.getHeader();
        from.setText(header.getValue("from"));
        subject.setText(header.getValue("subject"));
        messagePane.setText(message.getBody());
        // Resets the caret after setText so the view opens at the top of the body instead of
        // wherever setText left the caret.
        messagePane.setCaretPosition(0);
        // The header date is parsed and then reformatted, so the label shows the display format
        // rather than the raw header text.
        Date date = NNTPDateFormat.parseDate(header.getValue("date"));
        this.date.setText(NNTPDateFormat.toDisplayString(date));

        // Add attachments, if present.
        if(message.getAttachmentCount() > 0) {
            // A fresh menu per message keeps names from the previously shown message out of the
            // popup.
            attachments = new AttachmentPopupMenu(this);
            for(int i = 0; i < message.getAttachmentCount(); i++) {
                Attachment attachment = message.getAttachment(i);
                // Each menu entry is labelled with the attachment name, and actionPerformed finds
                // the attachment again by comparing against that same name.
                attachments.addAttachment(attachment.getName());
            }
            attachmentsButton.setEnabled(true);
        }
        // Otherwise disable the button and discard the old menu, if any.
        else {
            attachmentsButton.setEnabled(false);
            // Dropping the menu together with disabling the button keeps mouseClicked from showing
            // a stale popup.
            attachments = null;
        }
    }
    
    /** Clear/reset the message panel. */
    public void clear() {
        // Only the tree is swapped for the empty one; the group list is left as it is.
        setMessageTree(EMPTY_TREE);
        // The shown message's attachments go with it.
        attachmentsButton.setEnabled(false);
        attachments = null;
        from.setText("");
        subject.setText("");
        date.setText("");
        messagePane.setText("");
    }

    /** Handle action events from attachments popup menu.
     *  @param event The action event.
     */
    public void actionPerformed(ActionEvent event) {
        // The command is expected to be an attachment name coming from the attachments menu.
        String command = event.getActionCommand();
        if(message != null && 
           message.getAttachmentCount() > 0) {
            boolean saved = false;
            for(int i = 0; i < message.getAttachmentCount(); i++) {
                Attachment attachment = message.getAttachment(i);
                if(command.equals(attachment.getName())) {
                    // Setting i to the count ends the loop after this pass, so only the first
                    // attachment with a matching name is saved; for two attachments both named
                    // "a.txt", only index 0 is offered.
                    i = message.getAttachmentCount();
                    // Set before the dialog opens, so cancelling the dialog still counts as
                    // handled and logs no error.
                    saved = true;
                    FileDialog chooser = new FileDialog(parent,
                        "Save Attachment As...", FileDialog.SAVE);
                    chooser.setFile(attachment.getName());
                    // A FileDialog is always modal, so this call blocks until the user picks a
                    // file or cancels.
                    chooser.setVisible(true);
                    // getFile returns null on cancel, in which case nothing is written.
                    if(chooser.getFile() != null) {
                        File file = new File(chooser.getDirectory(), 
                            chooser.getFile());
                        BackgroundAttachmentSaver saver = 
                            new BackgroundAttachmentSaver(attachment, file);
                        // Saving runs on its own thread so the event thread stays responsive while
                        // the attachment is written.
                        saver.start();
                        // Registers the running saver with the parent View so it can be tracked
                        // there.
                        parent.addBackgroundThread(saver);
                    }
                }
            }
            if(!saved) {
                // Reached when the command matched no attachment name of the currently shown
                // message.
                EventLogger.getInstance().logError(
                    "Unknown action " + command + " in " + 
                    "MessagePanel.actionPerformed()...");
            }
        }
        else {
            // Reached when no message is shown or it has no attachments, so the command cannot be
            // an attachment name.
            EventLogger.getInstance().logError(
                "Unknown action " + command + " in " + 
                "MessagePanel.actionPerformed()...");
        }
    }

    /** Handle mouse events.
     *  @param event The mouse event.
     */
    public void mouseClicked(MouseEvent event) {
        // Checking isEnabled guarantees attachments is non-null, since display and clear set the
        // menu and the enabled flag together.
        if(event.getSource() == attachmentsButton &&
            attachmentsButton.isEnabled()) {
            // The popup opens at the click point, given in the button's own coordinates.
            attachments.show(
                attachmentsButton, event.getX(), event.getY());
        }
    }
    
    /**
     * Only clicks are used; the other MouseListener methods are required by the interface and do
     * nothing.
     */
    public void mousePressed(MouseEvent event) {}
    public void mouseReleased(MouseEvent event) {}
    public void mouseEntered(MouseEvent event) {}
    public void mouseExited(MouseEvent event) {}

    /** Return the value of this message pane as a string.
     *  @return The value of this message pane.
     */
    public String toString() {
        // Embeds each component's own toString, so the result can be long.
        return "MessagePanel[" + "from=" + from + ", subject=" + subject + 
            ", date=" + date + "," + "newsgroups list=" + newsgroupList + 
            ", message tree table=" + messageTreeTable + 
            ", message pane=" + messagePane + "]";
    }
}

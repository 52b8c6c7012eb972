package nan.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import nan.tools.EventLogger;
import nan.view.ComposeFrame;

/**
  * <p>
  * The <b>ComposeMenu</b> class controls the menubar of the ComposeFrame.
  * </p>
  *
  * @see javax.swing.JMenuBar
  * @see java.awt.event.ActionListener
  */
public class ComposeMenu extends JMenuBar implements ActionListener
{

  /**
    * The frame that implements this menu.
    */
  private ComposeFrame parent;

  /**
    * The first menu.
    */
  private JMenu actionMenu = buildActionMenu();

  /**
    * The second menu.
    */
  private JMenu attachmentMenu = buildAttachmentMenu();

  /**
    * The sub-menu containing the attachments.
    */
  private JMenu attachments;

  /**
    * A constant signaling the send action.
    */
  private static final String ACTION_SEND_ACTION = "_action_send";

  /**
    * A constant signaling the cancel action.
    */
  private static final String ACTION_CANCEL_ACTION = "_action_cancel";

  /**
    * A constant signaling the add attachment action.
    */
  private static final String ATTACHMENT_ADD_ACTION = "_attach_add";

  /**
    * Create a new instance of this menubar and register with the parent for actions on this menu.
    */
  public ComposeMenu(
    ComposeFrame listener
    )
  {
    // The field initializers built both menus before parent is set here. That order works because
    // parent is read only when an item fires.
    parent = listener;
    add(actionMenu);
    add(attachmentMenu);
  }

  /**
    * Add an attachment to the attachment menu.
    *
    * @param attachmentName  The name of the attachment file to add.
    */
  public void addAttachment(
    String attachmentName
    )
  {
    JMenuItem menuItem = new JMenuItem(attachmentName);
    // The command equals the item text. actionPerformed relies on this when it matches
    // unrecognised commands against item text to find the attachment to remove.
    menuItem.setActionCommand(attachmentName);
    menuItem.addActionListener(this);
    attachments.add(menuItem);
  }

  /**
    * Remove an attachment from the attachment menu.
    *
    * @param item  The menu item to remove.
    */
  private void removeAttachment(
    JMenuItem item
    )
  {
    attachments.remove(item);
  }

  /**
    * Create the action menu with the menu items.
    *
    * @return The newly created menu.
    */
  private JMenu buildActionMenu(
    )
  {
    JMenu menu = new JMenu("Action");
    menu.setMnemonic('a');

    JMenuItem sendMenuItem = new JMenuItem("Send");
    sendMenuItem.setMnemonic('s');
    sendMenuItem.setActionCommand(ACTION_SEND_ACTION);
    sendMenuItem.addActionListener(this);
    menu.add(sendMenuItem);

    JMenuItem cancelMenuItem = new JMenuItem("Cancel");
    cancelMenuItem.setMnemonic('c');
    cancelMenuItem.setActionCommand(ACTION_CANCEL_ACTION);
    cancelMenuItem.addActionListener(this);
    menu.add(cancelMenuItem);

    return menu;
  }

  /**
    * Create the attachment menu with the menu items.
    *
    * @return The newly created menu.
    */
  private JMenu buildAttachmentMenu(
    )
  {
    JMenu menu = new JMenu("Attachments");
    // 'a' is already the Action menu's mnemonic in the same bar, so this menu uses 'o'.
    menu.setMnemonic('o');

    JMenuItem addAttachmentMenuItem = new JMenuItem("Add Attachment");
    addAttachmentMenuItem.setMnemonic('a');
    addAttachmentMenuItem.setActionCommand(ATTACHMENT_ADD_ACTION);
    addAttachmentMenuItem.addActionListener(this);
    menu.add(addAttachmentMenuItem);

    // This sets the attachments field while the attachmentMenu field initializer runs. It keeps
    // its value only because the attachments declaration has no initializer; one would run
    // afterwards and reset it.
    attachments = new JMenu("Remove Attachment");
    menu.add(attachments);

    return menu;
  }

  /**
    * Send this message.
    */
  private void actionSendAction(
    )
  {
    parent.sendButtonAction();
  }

  /**
    * Cancel this message.
    */
  private void actionCancelAction(
    )
  {
    parent.cancelButtonAction();
  }

  /**
    * Add an attachment to this message.
    */
  private void attachmentAddAction(
    )
  {
    parent.addAttachmentAction();
  }

  /**
    * Remove the attachment.
    */
  private void attachmentRemoveAction(
    String attachmentName
    )
  {
    parent.removeAttachmentAction(attachmentName);
  }

  /**
    * Perform the specified action on this menu.
    *
    * @param actionEvent  The action to perform.
    */
  public void actionPerformed(
    ActionEvent actionEvent
    )
  {
    String actionCommand = actionEvent.getActionCommand();

    if (actionCommand.equals(ACTION_SEND_ACTION))
    {
      // Send the message
      actionSendAction();
    }
    else if (actionCommand.equals(ACTION_CANCEL_ACTION))
    {
      // Cancel the writing of this message
      actionCancelAction();
    }
    else if (actionCommand.equals(ATTACHMENT_ADD_ACTION))
    {
      // Add an attachment
      attachmentAddAction();
    }
    else
    {
      // Any command other than the three fixed ones is treated as an attachment name. A name equal
      // to one of those constants is handled by the branches above instead.
      boolean found = false;
      // This may be the remove action of an attachment menu item
      for (int i = 0; i < attachments.getItemCount(); i++)
      {
        // Only the first item whose text matches is handled. The index is then pushed to the item
        // count so the loop ends, even though removing the item shrinks the menu.
        JMenuItem menuItem = attachments.getItem(i);
        if (actionCommand.equals(menuItem.getText()))
        {
          // Found the specified item
          i = attachments.getItemCount();
          found = true;

          // Remove the attachment from the menu
          removeAttachment(menuItem);

          // Remove the attachment from the compose frame
          attachmentRemoveAction(actionCommand);
        }
      }

      if (!found)
      {
        // Unmatched commands are only logged. No exception is thrown and nothing else changes.
        EventLogger.getInstance().logError("Invalid action command " + actionCommand + " in ComposeMenu.actionPerformed()...");
      }
    }
  }

  /**
    * @return The state of an instance of ComposeMenu.
    */
  public String toString(
    )
  {
    return "ComposeMenu[action menu=" + actionMenu + 
           ", attachment menu=" + attachmentMenu + 
           "]";
  }

}

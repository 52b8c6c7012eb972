package nan.controller;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
  * <p>
  * The <b>AttachmentPopupMenu</b> class controls the popup menu on the attachments JList
  * of the ComposeFrame.
  * </p>
  *
  * @see javax.swing.JPopupMenu
  * @see javax.swing.JMenuItem
  * @see java.awt.event.ActionListener
  */
public class AttachmentPopupMenu extends JPopupMenu
{

  /**
    * The responder that will respond to actions on this popup.
    */
  private ActionListener responder;

  /**
    * When constructed, set the registered listener for the actions on the popups items.
    *
    * @param listener  The object that will respond to events.
    */
  public AttachmentPopupMenu(
    ActionListener listener
    )
  {
    // The listener is attached only to items added later through addAttachment. The menu starts
    // empty.
    responder = listener;
  }

  /**
    * Add a new attachment to the list.
    *
    * @param attachmentName  The name of the attachment to add.
    */
  public void addAttachment(
    String attachmentName
    )
  {
    JMenuItem menuItem = new JMenuItem(attachmentName);
    // The command is the attachment name itself, so the responder tells items apart by name only.
    // Two attachments with the same name send the same command.
    menuItem.setActionCommand(attachmentName);
    menuItem.addActionListener(responder);
    add(menuItem);
  }

  /**
    * @return The state of an instance of AttachmentPopupMenu.
    */
  public String toString(
    )
  {
    return "AttachmentPopupMenu[responder=" + responder + 
           "]";
  }

}

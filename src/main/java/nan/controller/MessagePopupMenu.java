package nan.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import nan.tools.EventLogger;
import nan.view.View;

/**
  * <p>
  * The <b>MessagePopupMenu</b> class controls the popup menu on the message JList
  * of the View.
  * </p>
  *
  * @see javax.swing.JPopupMenu
  * @see javax.swing.JMenuItem
  * @see java.awt.event.ActionListener
  */
public class MessagePopupMenu extends JPopupMenu implements ActionListener
{

  /**
    * The view associated with this menu.
    */
  private View view;

  /**
    * A constant signaling the view source action.
    */
  private static final String SOURCE_ACTION = "_source";

  /**
    * When constructed, set the registered listener for the actions on the popups items.
    *
    * @param listener  The view that will respond to events.
    */
  public MessagePopupMenu(
    View listener
    )
  {
    // Here view is set before the item is built. In any case it is read only when the item fires.
    view = listener;

    // The popup holds no selection of its own. The View decides which message is current and whose
    // source is shown.
    JMenuItem messageSource = new JMenuItem("View Selected Message Source");
    messageSource.setActionCommand(SOURCE_ACTION);
    messageSource.addActionListener(this);
    add(messageSource);
  }

  /**
    * Perform the view's message source operation.
    */
  private void sourceAction(
    )
  {
    view.showCurrentMessageSource();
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
    // Determine which action to perform
    String actionCommand = actionEvent.getActionCommand();
    // Only this popup's own item sends events here, so SOURCE_ACTION only has to be unique within
    // this class. Anything else is just logged.
    if (actionCommand.equals(SOURCE_ACTION))
    {
      // Perform the source action
      sourceAction();
    }
    else
    {
      // This is an unknown action so log it
      EventLogger.getInstance().logError("Unknown action command " + actionCommand + " in MessagePopupMenu.actionPerformed()...");
    }
  }

  /**
    * @return The state of an instance of MessagePopupMenu.
    */
  public String toString(
    )
  {
    return "MessagePopupMenu[view=" + view + 
           "]";
  }

}

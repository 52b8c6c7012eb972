package nan.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import nan.tools.EventLogger;
import nan.view.View;

/**
  * <p>
  * The <b>NewsgroupPopupMenu</b> class controls the popup menu on the newsgroup JList
  * of the View.
  * </p>
  *
  * @see javax.swing.JPopupMenu
  * @see javax.swing.JMenuItem
  * @see java.awt.event.ActionListener
  */
public class NewsgroupPopupMenu extends JPopupMenu implements ActionListener
{

  /**
    * The listener on actions carried out on this menu.
    */
  private View view;

  /**
    * A constant signaling the refresh current newsgroup action.
    */
  private static final String REFRESH_ACTION = "_refresh";

  /**
    * A constant signaling the change newsgroup messages action.
    */
  private static final String MESSAGES_ACTION = "_messages";

  /**
    * A constant signaling the cache current newsgroup action.
    */
  private static final String DOWNLOAD_ACTION = "_download";

  /**
    * When constructed, set the registered listener for the actions on the popups items.
    *
    * @param listener  The object that will respond to events.
    */
  public NewsgroupPopupMenu(
    View listener
    )
  {
    // view is stored before the items are built, though it is read only when an item fires.
    view = listener;

    // Create and setup the menu
    JMenuItem refreshCurrent = new JMenuItem("Refresh Current Newsgroup");
    // These three items call the same View operations as the matching entries in Menu's Newsgroup
    // menu, but refresh comes first here.
    refreshCurrent.setActionCommand(REFRESH_ACTION);
    refreshCurrent.addActionListener(this);
    // Items appear in the order added. None has a mnemonic or accelerator.
    add(refreshCurrent);

    JMenuItem newsgroupMessages = new JMenuItem("Set Messages to Cache");
    newsgroupMessages.setActionCommand(MESSAGES_ACTION);
    newsgroupMessages.addActionListener(this);
    add(newsgroupMessages);

    JMenuItem newsgroupDownload = new JMenuItem("Download Full Messages");
    newsgroupDownload.setActionCommand(DOWNLOAD_ACTION);
    newsgroupDownload.addActionListener(this);
    add(newsgroupDownload);
  }

  /**
    * Perform the view's refresh current newsgroup action.
    */
  private void refreshAction(
    )
  {
    // The popup passes no newsgroup. The View works on its current one.
    view.refreshCurrentNewsgroup();
  }

  /**
    * Perform the view's change newsgroup messages action.
    */
  private void messagesAction(
    )
  {
    view.changeNewsgroupMessages();
  }

  /**
    * Perform the view's cache current newsgroup action.
    */
  private void downloadAction(
    )
  {
    view.cacheCurrentNewsgroup();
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
    // Commands only need to be unique within this class, because only its own items send events to
    // this listener. An unmatched command is logged and nothing runs.
    if (actionCommand.equals(REFRESH_ACTION))
    {
      // Perform the refresh action
      refreshAction();
    }
    else if (actionCommand.equals(MESSAGES_ACTION))
    {
      // Perform the messages action
      messagesAction();
    }
    else if (actionCommand.equals(DOWNLOAD_ACTION))
    {
      // Perform the download action
      downloadAction();
    }
    else
    {
      // This is an unknown action so log it
      EventLogger.getInstance().logError("Unknown action command " + actionCommand + " seen in NewsgroupPopupMenu.actionPerformed()...");
    }
  }

  /**
    * @return The state of an instance of NewsgroupPopupMenu.
    */
  public String toString(
    )
  {
    return "NewsgroupPopupMenu[view=" + view + 
           "]";
  }

}

package nan.controller;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import nan.NaN;
import nan.tools.EventLogger;
import nan.view.View;

/**
  * <p>
  * The <b>Menu</b> class controls the menubar of the View.
  * </p>
  *
  * @see javax.swing.JMenuBar
  * @see java.awt.event.ActionListener
  */
public class Menu extends JMenuBar implements ActionListener
{

  /**
    * The view associated with this menu.
    */
  private View view;

  /**
    * The first menu of this menu bar.
    */
  private JMenu fileMenu = buildFileMenu();

  /**
    * The second menu of this menu bar.
    */
  private JMenu preferencesMenu = buildPreferencesMenu();

  /**
    * Newsgroup sub-menu.
    */
  private JMenu newsgroupMenu = buildNewsgroupMenu();

  /**
    * Message sub-menu.
    */
  private JMenu messageMenu = buildMessageMenu();

  /**
    * Help sub-menu.
    */
  private JMenu helpMenu = buildHelpMenu();

  /**
    * The default accelerator mask for menu items of this platform.
    */
  private static final int DEFAULT_ACCELERATOR = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

  /**
   * Each command must be distinct and must exactly match a branch of actionPerformed. A command
   * with no branch is only logged. These constants and DEFAULT_ACCELERATOR are static, so they are
   * ready before the instance field initializers call the build methods.
   */
  private static final String FILE_EXIT_ACTION = "_file_exit";

  private static final String PREFERENCES_USER_ACTION = "_preferences_user";

  private static final String PREFERENCES_SERVER_ACTION = "_preferences_server";

  private static final String PREFERENCES_NEWSGROUPS_ACTION = "_preferences_newsgroups";

  private static final String NEWSGROUP_MESSAGES_ACTION = "_newsgroup_messages";

  private static final String NEWSGROUP_DOWNLOAD_ACTION = "_newsgroup_download";

  private static final String NEWSGROUP_REFRESH_NEWSGROUP_ACTION = "_newsgroup_refresh_newsgroup";

  private static final String NEWSGROUP_REFRESH_LIST_ACTION = "_newsgroup_refresh_list";

  private static final String MESSAGE_POST_ACTION = "_message_post";

  private static final String MESSAGE_REPLY_ACTION = "_message_reply";

  private static final String MESSAGE_SOURCE_ACTION = "_message_source";

  private static final String HELP_HELP_ACTION = "_help_help";

  private static final String HELP_LICENSE_GPL_ACTION = "_help_license_gpl";

  private static final String HELP_LICENSE_END_USER_ACTION = "_help_license_end_user";

  private static final String HELP_LICENSE_SOURCE_ACTION = "_help_license_source";

  private static final String HELP_ABOUT_ACTION = "_help_about";

  /**
    * Create a new instance of this menu.
    */
  public Menu(
    View primaryView
    )
  {
    // The five menus were built by the field initializers before view is assigned here. Their
    // listeners read view only when an item fires, so view is set before any handler can use it.
    view = primaryView;
    // Menus appear left to right in the order they are added.
    add(fileMenu);
    add(preferencesMenu);
    add(newsgroupMenu);
    add(messageMenu);
    add(helpMenu);
  }

  /**
    * Build the file menu.
    *
    * @return  The newly created menu for the file sub-menu.
    */
  private JMenu buildFileMenu(
    )
  {
    JMenu menu = new JMenu("File");
    // The top-level mnemonics f, p, n, m and h must stay distinct within the bar.
    menu.setMnemonic('f');

    JMenuItem exitMenuItem = new JMenuItem("Exit");
    exitMenuItem.setMnemonic('x');
    // The shortcut is the platform menu key plus Alt and X: Ctrl+Alt+X where the menu key is Ctrl,
    // and Command+Option+X on macOS.
    exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, DEFAULT_ACCELERATOR | InputEvent.ALT_DOWN_MASK));
    exitMenuItem.setActionCommand(FILE_EXIT_ACTION);
    exitMenuItem.addActionListener(this);
    menu.add(exitMenuItem);

    return menu;
  }

  /**
    * Build the preferences menu.
    *
    * @return  The newly created menu for the preferences sub-menu.
    */
  private JMenu buildPreferencesMenu(
    )
  {
    JMenu menu = new JMenu("Preferences");
    menu.setMnemonic('p');

    JMenuItem userMenuItem = new JMenuItem("User Settings");
    userMenuItem.setMnemonic('u');
    userMenuItem.setActionCommand(PREFERENCES_USER_ACTION);
    userMenuItem.addActionListener(this);
    menu.add(userMenuItem);

    JMenuItem serverMenuItem = new JMenuItem("Server Settings");
    serverMenuItem.setMnemonic('s');
    serverMenuItem.setActionCommand(PREFERENCES_SERVER_ACTION);
    serverMenuItem.addActionListener(this);
    menu.add(serverMenuItem);

    menu.addSeparator();

    JMenuItem newsgroupsMenuItem = new JMenuItem("Newsgroups");
    newsgroupsMenuItem.setMnemonic('n');
    newsgroupsMenuItem.setActionCommand(PREFERENCES_NEWSGROUPS_ACTION);
    newsgroupsMenuItem.addActionListener(this);
    menu.add(newsgroupsMenuItem);

    return menu;
  }

  /**
    * Build the newsgroup menu.
    *
    * @return  The newly created menu for the newsgroup sub-menu.
    */
  private JMenu buildNewsgroupMenu(
    )
  {
    JMenu menu = new JMenu("Newsgroup");
    menu.setMnemonic('n');

    JMenuItem messagesMenuItem = new JMenuItem("Set Messages to Cache");
    messagesMenuItem.setMnemonic('m');
    messagesMenuItem.setActionCommand(NEWSGROUP_MESSAGES_ACTION);
    messagesMenuItem.addActionListener(this);
    menu.add(messagesMenuItem);

    JMenuItem downloadMenuItem = new JMenuItem("Download Full Messages");
    downloadMenuItem.setMnemonic('d');
    downloadMenuItem.setActionCommand(NEWSGROUP_DOWNLOAD_ACTION);
    downloadMenuItem.addActionListener(this);
    menu.add(downloadMenuItem);

    menu.addSeparator();

    JMenuItem refreshCurrentMenuItem = new JMenuItem("Refresh Current Newsgroup");
    refreshCurrentMenuItem.setMnemonic('c');
    refreshCurrentMenuItem.setActionCommand(NEWSGROUP_REFRESH_NEWSGROUP_ACTION);
    refreshCurrentMenuItem.addActionListener(this);
    menu.add(refreshCurrentMenuItem);

    JMenuItem refreshListMenuItem = new JMenuItem("Check for New Newsgroups");
    // 'n' is also the Newsgroup menu's own mnemonic. That one applies at the bar, while this one
    // applies only inside the open menu.
    refreshListMenuItem.setMnemonic('n');
    refreshListMenuItem.setActionCommand(NEWSGROUP_REFRESH_LIST_ACTION);
    refreshListMenuItem.addActionListener(this);
    menu.add(refreshListMenuItem);

    return menu;
  }

  /**
    * Build the message menu.
    *
    * @return  The newly created menu for the message sub-menu.
    */
  private JMenu buildMessageMenu(
    )
  {
    JMenu menu = new JMenu("Message");
    menu.setMnemonic('m');

    JMenuItem postMenuItem = new JMenuItem("Post");
    postMenuItem.setMnemonic('p');
    // Uses the same modifier pair as Exit. Exit, Post and Reply are the only items with
    // accelerators.
    postMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, DEFAULT_ACCELERATOR | InputEvent.ALT_DOWN_MASK));
    postMenuItem.setActionCommand(MESSAGE_POST_ACTION);
    postMenuItem.addActionListener(this);
    menu.add(postMenuItem);

    JMenuItem replyMenuItem = new JMenuItem("Reply");
    replyMenuItem.setMnemonic('r');
    replyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, DEFAULT_ACCELERATOR | InputEvent.ALT_DOWN_MASK));
    replyMenuItem.setActionCommand(MESSAGE_REPLY_ACTION);
    replyMenuItem.addActionListener(this);
    menu.add(replyMenuItem);

    menu.addSeparator();

    JMenuItem sourceMenuItem = new JMenuItem("View Source");
    sourceMenuItem.setMnemonic('s');
    sourceMenuItem.setActionCommand(MESSAGE_SOURCE_ACTION);
    sourceMenuItem.addActionListener(this);
    menu.add(sourceMenuItem);

    return menu;
  }

  /**
    * Build the help menu.
    *
    * @return  The newly created menu for the help sub-menu.
    */
  private JMenu buildHelpMenu(
    )
  {
    // The menu and its first item both use 'h'. The item's mnemonic applies only once the menu is
    // open.
    JMenu menu = new JMenu("Help");
    menu.setMnemonic('h');

    JMenuItem helpMenuItem = new JMenuItem("Help with NaN");
    helpMenuItem.setMnemonic('h');
    helpMenuItem.setActionCommand(HELP_HELP_ACTION);
    helpMenuItem.addActionListener(this);
    menu.add(helpMenuItem);

    // The License submenu and its items set no mnemonics, so they are reached by mouse or arrow
    // keys.
    JMenu licensesMenu = new JMenu("License");
    JMenuItem gplLicenseMenuItem = new JMenuItem("View NaN Free License");
    // This item leads to NaN.FREE_LICENSE being displayed, through helpLicenseGPLAction.
    gplLicenseMenuItem.setActionCommand(HELP_LICENSE_GPL_ACTION);
    gplLicenseMenuItem.addActionListener(this);
    licensesMenu.add(gplLicenseMenuItem);

    JMenuItem endUserLicenseMenuItem = new JMenuItem("View MindTerm End-User License");
    endUserLicenseMenuItem.setActionCommand(HELP_LICENSE_END_USER_ACTION);
    endUserLicenseMenuItem.addActionListener(this);
    licensesMenu.add(endUserLicenseMenuItem);

    JMenuItem sourceLicenseMenuItem = new JMenuItem("View MindTerm Public Source License");
    sourceLicenseMenuItem.setActionCommand(HELP_LICENSE_SOURCE_ACTION);
    sourceLicenseMenuItem.addActionListener(this);
    licensesMenu.add(sourceLicenseMenuItem);

    menu.add(licensesMenu);

    menu.addSeparator();

    JMenuItem aboutMenuItem = new JMenuItem("About");
    aboutMenuItem.setMnemonic('a');
    aboutMenuItem.setActionCommand(HELP_ABOUT_ACTION);
    aboutMenuItem.addActionListener(this);
    menu.add(aboutMenuItem);

    return menu;
  }

  /**
    * Perform the view's exit operation.
    */
  private void fileExitAction(
    )
  {
    view.exit(false);
  }

  /**
    * Perform the view's show user settings dialog operation.
    */
  private void preferencesUserAction(
    )
  {
    view.showUserSettingsDialog();
  }

  /**
    * Perform the view's show server settings dialog operation.
    */
  private void preferencesServerAction(
    )
  {
    view.showServerSettingsDialog();
  }

  /**
    * Perform the view's show preferences newsgroup dialog operation.
    */
  private void preferencesNewsgroupsAction(
    )
  {
    view.showNewsgroupDialog();
  }

  /**
    * Perform the view's change newsgroup messages operation.
    */
  private void newsgroupMessagesAction(
    )
  {
    // These newsgroup operations are the same View calls made by NewsgroupPopupMenu, so the two
    // menus stay in step.
    view.changeNewsgroupMessages();
  }

  /**
    * Perform the view's cache current newsgroup operation.
    */
  private void newsgroupDownloadAction(
    )
  {
    view.cacheCurrentNewsgroup();
  }

  /**
    * Perform the view's refresh current newsgroup operation.
    */
  private void newsgroupRefreshNewsgroupAction(
    )
  {
    view.refreshCurrentNewsgroup();
  }

  /**
    * This perform the view's refresh newsgroup list operation.
    */
  private void newsgroupRefreshListAction(
    )
  {
    view.refreshNewsgroupList();
  }

  /**
    * This perform the view's compose message operation.
    */
  private void messagePostAction(
    )
  {
    view.postMessage();
  }

  /**
    * This perform the view's reply to message operation.
    */
  private void messageReplyAction(
    )
  {
    view.replyToMessage();
  }

  /**
    * This perform the view's show message source operation.
    */
  private void messageSourceAction(
    )
  {
    view.showCurrentMessageSource();
  }

  /**
    * This perform the view's show help dialog operation.
    */
  private void helpHelpAction(
    )
  {
    view.showHelp();
  }

  /**
    * This perform the view's display free license operation.
    */
  private void helpLicenseGPLAction(
    )
  {
    view.displayLicense(NaN.FREE_LICENSE);
  }

  /**
    * This perform the view's display end-user license operation.
    */
  private void helpLicenseEndUserAction(
    )
  {
    view.displayLicense(NaN.MINDTERM_END_USER_LICENSE);
  }

  /**
    * This perform the view's display source license operation.
    */
  private void helpLicenseSourceAction(
    )
  {
    view.displayLicense(NaN.MINDTERM_SOURCE_LICENSE);
  }

  /**
    * Shows a dialog describing the version, copyright and size of the source code.
    */
  private void helpAboutAction(
    )
  {
    String buffer = NaN.APP_NAME + " " + NaN.APP_VERSION + "\n" + 
                    NaN.APP_COPYRIGHT + 
                    "\n\nSource has " + NaN.FILE_COUNT + " files and " + NaN.LINE_COUNT + " lines total.";
    // showMessageDialog is modal and parented on the view. It blocks this handler until closed and
    // is placed over the main window.
    JOptionPane.showMessageDialog(view, buffer, "About " + NaN.APP_NAME + "...", JOptionPane.INFORMATION_MESSAGE);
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

    // Commands are tested in order with equals. The first match runs exactly one View operation.
    if (actionCommand.equals(FILE_EXIT_ACTION))
    {
      // The file->exit action
      fileExitAction();
    }
    else if (actionCommand.equals(PREFERENCES_USER_ACTION))
    {
      // Show the user settings dialog
      preferencesUserAction();
    }
    else if (actionCommand.equals(PREFERENCES_SERVER_ACTION))
    {
      // Show the server settings dialog
      preferencesServerAction();
    }
    else if (actionCommand.equals(PREFERENCES_NEWSGROUPS_ACTION))
    {
      // Show the newsgroup settings dialog
      preferencesNewsgroupsAction();
    }
    else if (actionCommand.equals(NEWSGROUP_MESSAGES_ACTION))
    {
      // Change the messages cached for the current newsgroup
      newsgroupMessagesAction();
    }
    else if (actionCommand.equals(NEWSGROUP_DOWNLOAD_ACTION))
    {
      // Download full messages for the current newsgroup
      newsgroupDownloadAction();
    }
    else if (actionCommand.equals(NEWSGROUP_REFRESH_NEWSGROUP_ACTION))
    {
      // Refresh current newsgroup
      newsgroupRefreshNewsgroupAction();
    }
    else if (actionCommand.equals(NEWSGROUP_REFRESH_LIST_ACTION))
    {
      // Refresh newsgroup list
      newsgroupRefreshListAction();
    }
    else if (actionCommand.equals(MESSAGE_POST_ACTION))
    {
      // Post a new message
      messagePostAction();
    }
    else if (actionCommand.equals(MESSAGE_REPLY_ACTION))
    {
      // Reply to a message
      messageReplyAction();
    }
    else if (actionCommand.equals(MESSAGE_SOURCE_ACTION))
    {
      // View the source of a message
      messageSourceAction();
    }
    else if (actionCommand.equals(HELP_HELP_ACTION))
    {
      // Display help dialog...
      helpHelpAction();
    }
    else if (actionCommand.equals(HELP_LICENSE_GPL_ACTION))
    {
      // License dialog
      helpLicenseGPLAction();
    }
    else if (actionCommand.equals(HELP_LICENSE_END_USER_ACTION))
    {
      // License dialog
      helpLicenseEndUserAction();
    }
    else if (actionCommand.equals(HELP_LICENSE_SOURCE_ACTION))
    {
      // License dialog
      helpLicenseSourceAction();
    }
    else if (actionCommand.equals(HELP_ABOUT_ACTION))
    {
      // Information about dialog
      helpAboutAction();
    }
    else
    {
      // A command with no branch is logged and otherwise ignored.
      EventLogger.getInstance().logError("nan.controller.Menu: invalid menu action command " + actionCommand);
    }
  }

  /**
    * @return The state of an instance of Menu.
    */
  public String toString(
    )
  {
    return "Menu[file menu=" + fileMenu + 
           ", preferences menu=" + preferencesMenu + 
           ", newsgroup menu=" + newsgroupMenu + 
           ", message menu=" + messageMenu + 
           ", help menu=" + helpMenu + 
           "]";
  }

}

/*
 * Main application window of a newsreader, which ties the settings, the NNTP client, an SSH
 * connection and the message panel together. User actions from the menu, the popups, list and tree
 * selection and window events arrive here and either open a dialog or move data between the
 * server, the on-disk cache and the panel. Slow work runs on BackgroundTask objects: the UI thread
 * either re-shows a WaitDialog until the task reports finished, or registers the task in a shared
 * list that exit() drains before the JVM stops. The selected newsgroup and message are kept in
 * fields that most actions read.
 */
package nan.view;

import com.sun.treetable.JTreeTable;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import nan.NaN;
import nan.controller.Menu;
import nan.controller.MessagePopupMenu;
import nan.controller.NewsgroupPopupMenu;
import nan.exception.XMLParseException;
import nan.exception.nntp.InvalidArticleException;
import nan.exception.ssh.SSHConnectException;
import nan.model.License;
import nan.model.Message;
import nan.model.MessageHeader;
import nan.model.MessageTree;
import nan.model.Newsgroup;
import nan.model.NewsgroupList;
import nan.model.Settings;
import nan.model.XMLFactory;
import nan.nntp.NNTPClient;
import nan.nntp.NNTPClientImpl;
import nan.ssh.SSHConnection;
import nan.tools.BackgroundCacheDownloader;
import nan.tools.BackgroundCacheReader;
import nan.tools.BackgroundCacheWriter;
import nan.tools.BackgroundConnectThread;
import nan.tools.BackgroundDirectoryDeleter;
import nan.tools.BackgroundNewsgroupDownloader;
import nan.tools.BackgroundTask;
import nan.tools.BackgroundWriter;
import nan.tools.EventLogger;
import nan.tools.SettingsArchiver;
import nan.tools.XMLSerializer;

/**
 * Acts as its own listener for window, list-selection, tree-selection and mouse events, so the
 * components it builds can report back to one object.
 */
public class View extends JFrame implements WindowListener,
       ListSelectionListener, TreeSelectionListener, MouseListener {
   private Menu                    menu;
   private HelpFrame               help;
   private Settings                settings;
   private UserSettingsDialog      userSettingsDialog;
   private ServerSettingsDialog    serverSettingsDialog;
   private NewsgroupDialog         newsgroupDialog;
   private MessagePanel            panel;
   private NNTPClient              client;
   /**
    * Group selected in the newsgroup list, or null when none is selected; most newsgroup actions
    * do nothing or show an error while it is null.
    */
   private Newsgroup               currentNewsgroup;
   /**
    * Message last shown in the panel; set to null when a header is selected offline and could not
    * be fetched.
    */
   private Message                 currentMessage;
   private NewsgroupPopupMenu      newsgroupPopup;
   private MessagePopupMenu        messagePopup;

   /**
    * Every task added through addBackgroundThread is kept here, and exit() polls each one until it
    * reports finished.
    */
   private List                    threads; // background tasks to wait for on exit



   public View(int width, int height) {
      super(NaN.APP_NAME + " " + NaN.APP_VERSION);
      this.menu = new Menu(this);
      this.setSize(width, height);
      this.setBounds(0, 0, width, height);
      // Closing is left to windowClosing, which goes through exit(true) so the user is asked first
      // and pending writes are finished.
      this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      this.addWindowListener(this);
      this.setJMenuBar(this.menu);

      // The event log is opened before anything else, so the license check and later steps can log
      // errors.
      EventLogger.getInstance().open(XMLSerializer.getFilePath(NaN.LOG_DIRECTORY, EventLogger.getLogFileName()));

      this.help = new HelpFrame();

      this.threads = new ArrayList();

      // The license check runs before the client and settings are created; a declined license ends
      // the program through exit(false).
      this.checkLicenseAgreements();

      this.client = new NNTPClientImpl();
      this.settings = new Settings();

      this.userSettingsDialog = new UserSettingsDialog(this, this.settings.getUserSettings());
      this.serverSettingsDialog = new ServerSettingsDialog(this, this.settings.getServerSettings());

      this.newsgroupDialog = new NewsgroupDialog(this);
      this.newsgroupPopup = new NewsgroupPopupMenu(this);
      this.messagePopup = new MessagePopupMenu(this);

      // The panel's newsgroup list shows the subscribed list's model, so it reflects changes made
      // through the newsgroup dialog.
      this.panel = new MessagePanel(this, this.settings.getSubscribedNewsgroups().getListModel());
      this.panel.setMessageTree(new MessageTree());
      this.getContentPane().add(this.panel);
   }



   /**
    * With confirm false the dialog is skipped and result stays YES_OPTION, so the program always
    * ends; with confirm true a "No" answer leaves everything running.
    */
   public void exit(boolean confirm) {
      int result = JOptionPane.YES_OPTION;

      // Exit confirmation dialog if necessary:
      if (confirm) {
         result = JOptionPane.showConfirmDialog(this, "Really leaving?", NaN.APP_NAME + " " + NaN.APP_VERSION, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      }

      if (result == JOptionPane.YES_OPTION) {
         try {
            // The window is hidden first, so the user does not see it while the upload and the
            // waits for background tasks run.
            this.setVisible(false);
            // Archive settings and store on server if necessary:
            SSHConnection ssh = SSHConnection.getInstance();
            // Settings are archived and uploaded only when remote saving is on and an SSH session
            // is already open; the local archive is deleted once it has been uploaded.
            if (this.settings.getServerSettings().useRemoteSave() && ssh.isConnected()) {
               SettingsArchiver.archive();
               ssh.upload(this.settings.getServerSettings().getDirectory(), NaN.ARCHIVE_FILE.getName());
               NaN.ARCHIVE_FILE.delete();
            }
            ssh.close();
            client.disconnect();
            // Wait until background tasks are complete:
            for (int i = 0; i < this.threads.size(); ++i) {
               BackgroundTask task = (BackgroundTask) this.threads.get(i);
               while (!task.isFinished()) {
                  try {
                     Thread.sleep(50);
                  } catch (InterruptedException ie) {
                     // ignore
                  }
               }
            }
         } catch (Exception e) {
            EventLogger.getInstance().logError(e.toString() + " in View.exit()...");
         }
         EventLogger.getInstance().close();
         System.exit(0);
      }
   }



   public void addBackgroundThread(BackgroundTask thread) {
      this.threads.add(thread);
   }



   public NNTPClient getNNTPClient() {
      return this.client;
   }



   /**
    * Shows the text of license/<filename> for reading only; no acceptance record is written, and a
    * read failure is only logged.
    */
   public void displayLicense(String filename) {
      try {
      LicenseDialog ld = new LicenseDialog(this, false);
      File f = new File("license" + File.separator + filename);
      ld.display(XMLSerializer.readFile(f));
      ld.dispose();
      } catch (IOException ioe) {
         EventLogger.getInstance().logError("IOException caught during View.displayLicense()...");
      }
   }



   // Returns true if user accepted
   private boolean displayLicense(LicenseDialog ld, String licenseName, String licenseFile) {
      File f = new File("license" + File.separator + licenseName);
      try {
         ld.display(XMLSerializer.readFile(f));
         if (ld.wasAccepted()) {
            // Write out license file:
            License license = new License(licenseName, true, new Date());
            File lFile = XMLSerializer.getFilePath("license", licenseFile);
            BackgroundWriter bgw = new BackgroundWriter(license, lFile);
            bgw.start();
            this.addBackgroundThread(bgw);
            return true;
         }
      } catch (IOException ioe) {
         EventLogger.getInstance().logError("IOException during View.displayLicense()...");
      }
      return false;
   }



   /**
    * Each flag starts true, so a license is shown unless its stored record parses and says it was
    * accepted. The three files are checked in order; a parse failure stops the checks that remain,
    * so those licenses keep true and are shown.
    */
   private void checkLicenseAgreements() {
      // Determine which license agreements need to be displayed (if any):
      boolean needFree = true;
      boolean needSource = true;
      boolean needEnd = true;

      try {
         // Check free.
         needFree = !XMLFactory.getLicense(XMLSerializer.readDocument(XMLSerializer.getFilePath("license", "free.xml"))).wasAccepted();

         // Check end-user agreement.
         needEnd = !XMLFactory.getLicense(XMLSerializer.readDocument(XMLSerializer.getFilePath("license", "mindterm-end-user.xml"))).wasAccepted();

         // Check source agreement.
         needSource = !XMLFactory.getLicense(XMLSerializer.readDocument(XMLSerializer.getFilePath("license", "mindterm-source.xml"))).wasAccepted();
      } catch (XMLParseException xpe) {
         // IGNORE
      }

      LicenseDialog ld = new LicenseDialog(this, true);

      // Licenses are offered one after another, and a refusal of any of them calls exit(false),
      // which ends the process before the next one appears.
      if (needFree) {
         if (!this.displayLicense(ld, "Free License", "free.xml")) {
            this.exit(false);
         }
      }

      if (needEnd) {
         if (!this.displayLicense(ld, "MindTerm End-User License", "mindterm-end-user.xml")) {
            this.exit(false);
         }
      }

      if (needSource) {
         if (!this.displayLicense(ld, "MindTerm Public Source License", "mindterm-source.xml")) {
            this.exit(false);
         }
      }

      ld.dispose();
   }



   // Reconnect to NNTP server
   private void reconnect(boolean disconnectFirst) {
      if (disconnectFirst) {
         // Disconnect from ssh & nntp
         SSHConnection.getInstance().close();
         this.client.disconnect();
      }

      WaitDialog wd = new WaitDialog(this);
      // The connect thread gets the wait dialog, and the loop below shows that dialog again on
      // each pass until the thread reports finished.
      BackgroundConnectThread nntp = new BackgroundConnectThread(this.settings.getServerSettings(), this.client, wd);
      nntp.start();
      this.addBackgroundThread(nntp);
      while (!nntp.isFinished()) {
         wd.display("Opening NNTP connection", "Please wait...");
      }
      wd.dispose();

      // Connection success is read back from the client after the thread ends; a failure is only
      // reported, and the program continues offline.
      if (!this.client.isConnected()) {
         JOptionPane.showMessageDialog(this, "Unable to connect to NNTP server.\nCheck the server settings and try again...", "NNTP Connection Error", JOptionPane.ERROR_MESSAGE);
      }
   }



   public void showUserSettingsDialog() {
      // The file is written when it does not exist yet or the dialog reports changes, so a first
      // run always creates it even when nothing was edited.
      File userFile = XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY, NaN.USER_SETTINGS_FILE);
      // Display dialog:
      this.userSettingsDialog.display();
      // Write out file if necessary:
      if (!userFile.exists() || this.userSettingsDialog.isModified()) {
         BackgroundWriter bgw = new BackgroundWriter(this.settings.getUserSettings(), userFile);
         bgw.start();
         this.addBackgroundThread(bgw);
      }
   }



   public void showServerSettingsDialog() {
      // Captured before the dialog runs, so the remote download below is offered only when remote
      // saving was off and has just been turned on.
      boolean toLoad = !this.settings.getServerSettings().useRemoteSave();
      File serverFile = XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY, NaN.SERVER_SETTINGS_FILE);
      // Display dialog:
      this.serverSettingsDialog.display();

      // Reconnect SSH to newer server (if necessary):
      if (this.settings.getServerSettings().useSSH()) {
         // An open session to a different host or port is closed and reopened with the new
         // settings; a session already pointing at the configured server is left as it is.
         SSHConnection ssh = SSHConnection.getInstance();
         // Only an open connection to a different host or port is replaced; a closed connection is
         // opened only for the download below.
         if (ssh.isConnected() && !ssh.isConnectedTo(this.settings.getServerSettings().getSSHServer(), this.settings.getServerSettings().getSSHPort())) {
            ssh.close();
            ssh.connect(this.settings.getServerSettings());
         }

         // Now download settings from server if necessary:
         if (toLoad && this.settings.getServerSettings().useRemoteSave() && JOptionPane.showConfirmDialog(this, "Download current settings from server?", "Remote Load?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            if (!ssh.isConnected()) {
               try {
                  ssh.connect(this.settings.getServerSettings());
               } catch (SSHConnectException sce) {
                  // Not downloaded; the connection below reports the failure.
               }
            }
            if (ssh.isConnected()) {
               // The archive is downloaded into the local archive file. If it exists afterwards,
               // it is unpacked and deleted and the settings are reloaded; if it is missing, the
               // remote directory setting is cleared.
               ssh.download(this.settings.getServerSettings().getDirectory(), NaN.ARCHIVE_FILE.getName());
               if (NaN.ARCHIVE_FILE.exists()) {
                  // And reload settings from archive:
                  SettingsArchiver.unarchive();
                  NaN.ARCHIVE_FILE.delete();
                  this.settings.reloadSettings();
               } else {
                  this.settings.getServerSettings().setDirectory(null);
               }
            }
         }
      }

      // Write out file if necessary:
      if (!serverFile.exists() || this.serverSettingsDialog.isModified()) {
         // New or changed server settings force a full reconnect before they are written, so the
         // NNTP and SSH connections match the saved values.
         this.reconnect(true);
         BackgroundWriter bgw = new BackgroundWriter(this.settings.getServerSettings(), serverFile);
         bgw.start();
         this.addBackgroundThread(bgw);
      }
   }



   public void showNewsgroupDialog() {
      // The available-groups list may still be loading; the wait dialog is handed to the settings
      // and shown repeatedly until the list reports ready.
      if (!this.settings.isAvailableNewsgroupsReady()) {
         // Show wait dialog:
         WaitDialog wd = new WaitDialog(this);
         this.settings.setWaitDialog(wd);
         while (!this.settings.isAvailableNewsgroupsReady()) {
            wd.display("Reading Settings", "Please wait while we finish reading your settings...");
         }
         wd.dispose();
      }

      // Display dialog:
      this.newsgroupDialog.display(this.settings.getAvailableNewsgroups(), this.settings.getSubscribedNewsgroups());
      // The available and subscribed lists are written separately, each only when the dialog
      // reports it changed.
      if (this.newsgroupDialog.wasAvailableModified()) {
         NewsgroupList nl = this.settings.getAvailableNewsgroups();
         File f = XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY, NaN.AVAILABLE_NEWSGROUPS_FILE);
         BackgroundWriter bgw = new BackgroundWriter(nl, f);
         bgw.start();
         this.addBackgroundThread(bgw);
      }
      if (this.newsgroupDialog.wasSubscribedModified()) {
         NewsgroupList nl = this.settings.getSubscribedNewsgroups();

         // Sort so menu ordering is correct:
         nl.sort();
         File f = XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY, NaN.SUBSCRIBED_NEWSGROUPS_FILE);
         BackgroundWriter bgw = new BackgroundWriter(nl, f);
         bgw.start();
         this.addBackgroundThread(bgw);
      }
   }



   public void showHelp() {
      this.help.setVisible(true);
   }



   /**
    * Asks for the number of messages to cache for the selected group, then rebuilds that group's
    * cache from the server. Does nothing when no group is selected.
    */
   public void changeNewsgroupMessages() {
      if (this.currentNewsgroup != null) { // there needs to be one selected
         // Determine which number we will use:
         int num = -1;
         // Loops until the input parses to zero or more. Non-numeric text or a cancelled dialog
         // (null makes parseInt throw) keeps the previous value, so "-5" followed by "abc" shows
         // the error twice. "0" means all messages.
         do {
            String val = JOptionPane.showInputDialog(this, "Enter the number of messages to cache locally.\nUse 0 for all messages.");
            try {
               num = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
               // ignore
            }
            if (num < 0) {
               JOptionPane.showMessageDialog(this, "Messages must be a postive integer.", "Invalid Message Number", JOptionPane.ERROR_MESSAGE);
            }
         } while (num < 0);
         this.currentNewsgroup.setMessages(num);
         // Write newsgroup information back to file:
         File f = BackgroundCacheWriter.getGroupFile(this.currentNewsgroup);
         // The new message count is written to the group file straight away on this thread, before
         // the connection check, so it is kept even when offline.
         XMLSerializer.write(this.currentNewsgroup.toXML(), f);
         // Offline the cache is kept, since no download could replace it.
         if (!this.client.isConnected()) {
            return;
         }

         // Blank out current message cache:
         this.currentNewsgroup.setCache(null);
         // Delete cache:
         File cache = BackgroundCacheWriter.getCacheDirectory(this.currentNewsgroup);
         BackgroundDirectoryDeleter bdd = new BackgroundDirectoryDeleter(cache);
         bdd.start();
         while (!bdd.isFinished()) {
            try {
               Thread.sleep(50);
            } catch (InterruptedException ie) {
               // ignore
            }
         }

         // Load messages from server:
         MessageTree tree = new MessageTree();
         WaitDialog wd = new WaitDialog(this);
         this.loadMessagesFromServer(wd, tree);
         wd.dispose();
         // Update cached copy:
         this.currentNewsgroup.setCache(tree);
         // Refresh current tree display:
         this.panel.setMessageTree(tree);
      }
   }



   /**
    * Needs both a selected group and a connection. A group with no tree in memory is loaded first
    * through displayGroup, as on selection; the downloader then fills the cache, and the panel is
    * redrawn from it.
    */
   public void cacheCurrentNewsgroup() {
      if (this.currentNewsgroup != null && this.client.isConnected()) { // there needs to be one
         // A group shown offline without a cache is loaded first, as on selection.
         if (!this.currentNewsgroup.hasCache()) {
            this.displayGroup();
         }
         WaitDialog wd = new WaitDialog(this);
         BackgroundCacheDownloader bwd = new BackgroundCacheDownloader(this, this.currentNewsgroup, this.client, wd);
         bwd.start();
         while (!bwd.isFinished()) {
            wd.display("Downloading Newsgroup", "Please wait...");
         }
         wd.dispose();
         this.panel.setMessageTree(this.currentNewsgroup.getCache());
      }
   }



   /**
    * When connected, only headers newer than the cached range are fetched into the existing tree;
    * without a tree the group is loaded as on first selection instead.
    */
   public void refreshCurrentNewsgroup() {
      if (this.client.isConnected()) { // we need to be connected and have a Newsgroup
         if (this.currentNewsgroup != null) {
            // A group shown offline without a cache has none to update; it is loaded as on selection.
            if (!this.currentNewsgroup.hasCache()) {
               this.displayGroup();
               return;
            }
            this.updateMessageCache(this.currentNewsgroup);
            this.panel.setMessageTree(this.currentNewsgroup.getCache());
         }
      }
   }



   /**
    * An empty available-groups list is never refreshed here; it is filled only through the
    * newsgroup dialog.
    */
   public void refreshNewsgroupList() {
      if (this.client.isConnected() && this.settings.getAvailableNewsgroups().getSize() > 0) {
         this.updateNewsgroupList();
      }
   }



   public void showCurrentMessageSource() {
      if (this.currentMessage != null) {
         SourceDialog sd = new SourceDialog(this);
         MessageHeader header = this.currentMessage.getHeader();
         // Shows the raw header block, a newline, then the body, with the message-id in the title.
         sd.display("Source for message " + header.getValue("message-id"), header.getHeaders() + "\n" + this.currentMessage.getBody());
      }
   }



   public void postMessage() {
      if (!this.client.isConnected()) {
         JOptionPane.showMessageDialog(this, "You must be connected into order to post messages.", "Error: Not connected to server", JOptionPane.ERROR_MESSAGE);
      } else if (this.currentNewsgroup == null) {
         JOptionPane.showMessageDialog(this, "You must select a Newsgroup before you can post.", "Error: No current Newsgroup", JOptionPane.ERROR_MESSAGE);
      } else {
         ComposeFrame cf = new ComposeFrame(this);
         String from = this.settings.getUserSettings().getName();
         String email = this.settings.getUserSettings().getEmail();
         String sig = this.settings.getUserSettings().getSignature();
         if (email.length() > 0) {
            from += " <" + email + '>';
         }
         cf.display(from, this.currentNewsgroup.getName(), sig);
      }
   }



   public void replyToMessage() {
      if (!this.client.isConnected()) {
         JOptionPane.showMessageDialog(this, "You must be connected into order to post messages.", "Error: Not connected to server", JOptionPane.ERROR_MESSAGE);
      } else if (this.currentMessage == null) {
         JOptionPane.showMessageDialog(this, "You must select a Message before you can reply.", "Error: No current Newsgroup", JOptionPane.ERROR_MESSAGE);
      } else {
         ComposeFrame cf = new ComposeFrame(this);
         String ng = this.currentNewsgroup.getName();
         String from = this.settings.getUserSettings().getName();
         String email = this.settings.getUserSettings().getEmail();
         String sig = this.settings.getUserSettings().getSignature();
         if (email.length() > 0) {
            from += " <" + email + '>';
         }

         // Get references for this message:
         String refs = "";
         MessageHeader mh = this.currentMessage.getHeader();
         // Only include existing references if the message has any:
         if (mh.containsHeader("references")) {
            refs = mh.getValue("references") + ' ';
         }
         refs += mh.getValue("message-id");

         // Check subject:
         String subject = mh.getValue("subject");
         // The check ignores case, so "RE: x" or "re: x" is kept as it is, while "x" becomes "Re:
         // x".
         if (!subject.toLowerCase().startsWith("re:")) {
            subject = "Re: " + subject;
         }
         cf.display(from, ng, subject, sig, this.currentMessage.getQuotedBody(), refs);
      }
   }



   private void updateNewsgroupList() {
      NewsgroupList nl = this.settings.getAvailableNewsgroups();
      // The previous update date is read before setUpdated replaces it, and that earlier date is
      // what the server query uses. The new groups are appended and the whole list is sorted
      // before it is written.
      Date last = nl.getUpdated();
      nl.setUpdated();

      nl.append(this.client.getNewsgroupsSince(last));
      nl.sort();
      // Write it to file:
      File f = XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY, NaN.AVAILABLE_NEWSGROUPS_FILE);
      BackgroundWriter bgw = new BackgroundWriter(nl, f);
      bgw.start();
      this.addBackgroundThread(bgw);
   }



   // updates newsgroup's message tree with any new headers from server.
   private void updateMessageCache(Newsgroup ng) {
      // The group is selected on the client first, so the numbered header requests below refer to
      // this group.
      this.client.selectNewsgroup(ng);

      // Just get new headers!
      for (int i = ng.getNextArticle(); i <= ng.getLastArticle(); ++i) {
         try {
            MessageHeader mh = this.client.getHeader(i);
            MessageTree mt = ng.getCache();
            // A header with a References value is placed under its thread, using the
            // space-separated ids; any other header becomes a new top-level entry.
            if (mh.containsHeader("references")) {
               String refs = mh.getValue("references");

               // Add this message to its thread
               mt.addThreadChild(mh, new StringTokenizer(refs));
            } else {
               // Add it top level in tree:
               mt.addChild(mh);
            }

            // Write it to file:
            File f = BackgroundCacheWriter.getCacheFile(ng, mh);
            // Each new header gets its own background writer into the cache directory, registered
            // so exit() waits for it.
            BackgroundWriter bgw = new BackgroundWriter(mh, f);
            bgw.start();
            this.addBackgroundThread(bgw);
         } catch (InvalidArticleException iae) {
            // An article that cannot be read is logged and skipped; the stored next-article number
            // still moves past it.
            EventLogger.getInstance().logError("InvalidArticleException in View.updateMessageCache()...");
         }
      }
      // Update cached newsgroup to reflect latest article:
      ng.setNextArticle(ng.getLastArticle() + 1);
      // Flush cached newsgroup to disk (including next article)
      File f = BackgroundCacheWriter.getGroupFile(ng);
      BackgroundWriter bgw = new BackgroundWriter(ng, f);
      bgw.start();
      this.addBackgroundThread(bgw);
   }



   /**
    * Downloads all headers of the current group into the given tree while the wait dialog is
    * re-shown, then writes the tree to the cache in the background and sets it as the group's
    * cache. The group's update time is set right after the download starts.
    */
   private void loadMessagesFromServer(WaitDialog wd, MessageTree tree) {
      BackgroundNewsgroupDownloader bgnd = new BackgroundNewsgroupDownloader(this.client, wd, this.currentNewsgroup, tree);
      bgnd.start();
      this.addBackgroundThread(bgnd);
      this.currentNewsgroup.setUpdated();
      while (!bgnd.isFinished()) {
         wd.display("Downloading message headers...", "Please wait...");
      }
      // Write tree out:
      BackgroundCacheWriter bcw = new BackgroundCacheWriter(this.currentNewsgroup, tree);
      bcw.start();
      this.addBackgroundThread(bcw);

      // Cache new tree:
      this.currentNewsgroup.setCache(tree);
   }



   /**
    * Three sources are tried in order: the tree already held in memory, the header files in the
    * cache directory, and a full download from the server. The first two are topped up with new
    * headers when connected; the download is used only when connected and no cache exists.
    */
   private void displayGroup() {
      WaitDialog wd = new WaitDialog(this);
      MessageTree mt = new MessageTree();
      File cacheDir = BackgroundCacheWriter.getCacheDirectory(this.currentNewsgroup);

      // Check for cached tree first:
      if (this.currentNewsgroup.hasCache()) {
         mt = this.currentNewsgroup.getCache();
         this.currentNewsgroup.setCache(mt);
         // Add any new messages from the server:
         if (this.client.isConnected()) {
            this.updateMessageCache(this.currentNewsgroup);
         }
      // Read cache directory for pre-downloaded headers:
      } else if (cacheDir.exists()) {
         BackgroundCacheReader bcr = new BackgroundCacheReader(cacheDir, this.currentNewsgroup, mt, wd);
         bcr.start();
         this.addBackgroundThread(bcr);
         while (!bcr.isFinished()) {
            wd.display("Reading messages from cache", "Please wait...");
         }
         // Cache tree:
         this.currentNewsgroup.setCache(mt);
         if (this.client.isConnected()) {
            this.updateMessageCache(this.currentNewsgroup);
         }
      // Download all headers (first time only):
      } else if (this.client.isConnected()) {
         this.loadMessagesFromServer(wd, mt);
      }

      wd.dispose();
      // Show messages (if any):
      if (this.currentNewsgroup.getCache() != null) {
         this.panel.setMessageTree(this.currentNewsgroup.getCache());
      } else {
         this.panel.clear();
      }
   }




   // ****************************************************************************************************************
   // ************************************* Event-handling methods ***************************************************
   // ****************************************************************************************************************




   public void valueChanged(ListSelectionEvent evt) {
      // Events fired while the selection is still changing are ignored, so each selection is
      // handled once.
      if (!evt.getValueIsAdjusting()) {
         JList list = (JList) evt.getSource();
         Newsgroup ng = (Newsgroup) list.getSelectedValue();
         // Selecting the group that is already current does nothing, so its messages are not
         // reloaded. A null selection clears the current group and the panel.
         if (ng != null && ng != this.currentNewsgroup) {
            // Only select Newsgroup in client if we are connected:
            if (this.client.isConnected()) {
               this.client.selectNewsgroup(ng);
            }
            this.currentNewsgroup = ng;
            this.displayGroup();
         } else if (ng == null) {
            this.currentNewsgroup = null;
            this.panel.clear();
         }
      }
   }



   public void valueChanged(TreeSelectionEvent evt) {
      JTree tree = (JTree) evt.getSource();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

      if (node != null) {
         Message message = null;
         // Tree nodes hold either a MessageHeader or a Message:
         Object nodeInfo = node.getUserObject();
         // Need to get the message:
         if (nodeInfo instanceof MessageHeader) {
            MessageHeader header = (MessageHeader) nodeInfo;
            String messageId = header.getValue("message-id");

            try {
               if (this.client.isConnected()) {
                  // The fetched message is marked read and written over its header file in the
                  // cache.
                  message = this.client.getMessage(messageId, header);
                  message.setRead(true);
                  node.setUserObject(message);
                  // Save message to disk:
                  File f = BackgroundCacheWriter.getCacheFile(this.currentNewsgroup, message.getHeader());
                  BackgroundWriter bgw = new BackgroundWriter(message, f);
                  bgw.start();
                  this.addBackgroundThread(bgw);
               }
            } catch (InvalidArticleException iae) {
               // Logged as a message rather than an error; message stays null, so the panel keeps
               // whatever it showed.
               EventLogger.getInstance().logMessage("Possible message deletion... Caught InvalidArticleException in View.valueChanged(TreeSelectionEvent)...");
            }
         } else if (nodeInfo instanceof Message) {
            message = (Message) nodeInfo;
            // Set read status:
            if (!message.isRead()) {
               message.setRead(true);
               // And save to disk:
               File f = BackgroundCacheWriter.getCacheFile(this.currentNewsgroup, message.getHeader());
               BackgroundWriter bgw = new BackgroundWriter(message, f);
               bgw.start();
               this.addBackgroundThread(bgw);
            }
         } else {
            EventLogger.getInstance().logError("Selected tree node contains neither a Message nor a MessageHeader!");
         }
         // Set even when no message could be obtained, so currentMessage becomes null and a reply
         // then reports that no message is selected.
         this.currentMessage = message;
         if (message != null) {
            this.panel.display(message);
         }
      }
   }



   public void windowClosing(WindowEvent evt) {
      this.exit(true);
   }



   /**
    * Runs once at startup: missing user settings open the user dialog, and missing server settings
    * open the server dialog, which connects by itself when it saves. With SSH and an empty
    * password, the password is asked for before connecting; otherwise it connects directly.
    */
   public void windowOpened(WindowEvent evt) {
      // Check user, server & newsgroup settings:
      if (!this.settings.loadedUserSettings()) {
         this.showUserSettingsDialog();
      }
      if (!this.settings.loadedServerSettings()) {
         this.showServerSettingsDialog();

      // Ask user for password:
      } else if (this.settings.getServerSettings().useSSH() && this.settings.getServerSettings().getPassword().length() == 0) {
         PasswordDialog pd = new PasswordDialog(this, this.settings.getServerSettings());
         pd.display();
         this.reconnect(false);

      // We already have password and loaded server settings so just connect...
      } else {
         this.reconnect(false);
      }

      // Update newsgroup list if necessary:
      this.refreshNewsgroupList();
   }



   /**
    * Popup menus are checked on both press and release, because Swing platforms differ in which of
    * the two events is the popup trigger.
    */
   public void mousePressed(MouseEvent evt) {
      Object src = evt.getSource();
      if (evt.isPopupTrigger()) {
         // The newsgroup list gets the newsgroup popup and the message tree table gets the message
         // popup; any other source is logged and ignored.
         if (src instanceof JList) {
            JList jl = (JList) src;
            this.newsgroupPopup.show(jl, evt.getX(), evt.getY());
         } else if (src instanceof JTreeTable) {
            JTreeTable jt = (JTreeTable) src;
            this.messagePopup.show(jt, evt.getX(), evt.getY());
         } else {
            EventLogger.getInstance().logError("Mouse click event source is neither JList nor JTree!");
         }
      }
   }



   public void mouseReleased(MouseEvent evt) {
      Object src = evt.getSource();
      if (evt.isPopupTrigger()) {
         if (src instanceof JList) {
            JList jl = (JList) src;
            this.newsgroupPopup.show(jl, evt.getX(), evt.getY());
         } else if (src instanceof JTreeTable) {
            JTreeTable jt = (JTreeTable) src;
            this.messagePopup.show(jt, evt.getX(), evt.getY());
         } else {
            EventLogger.getInstance().logError("Mouse click event source is neither JList nor JTree!");
         }
      }
   }



   public void mouseClicked(MouseEvent evt) {
   }



   public void mouseEntered(MouseEvent evt) {
   }



   public void mouseExited(MouseEvent evt) {
   }



   public void windowActivated(WindowEvent evt) {
   }



   public void windowClosed(WindowEvent evt) {
   }



   public void windowDeactivated(WindowEvent evt) {
   }



   public void windowDeiconified(WindowEvent evt) {
   }



   public void windowIconified(WindowEvent evt) {
   }



   public String toString() {
      return "View";
   }
}

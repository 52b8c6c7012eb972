package nan.model;

import java.io.File;

import nan.NaN;
import nan.exception.XMLParseException;
import nan.exception.ssh.SSHConnectException;
import nan.ssh.SSHConnection;
import nan.tools.BackgroundReader;
import nan.tools.SettingsArchiver;
import nan.tools.XMLSerializer;
import nan.view.PasswordDialog;
import nan.view.WaitDialog;

import org.dom4j.Document;

/**
 * Settings for a User. Contains settings for the {@link UserSettings}, the
 * {@link ServerSettings} and the newsgroups (available and subscribed).
 */
public class Settings {
    private UserSettings userSettings = new UserSettings();
    private ServerSettings serverSettings = new ServerSettings();
    private NewsgroupList availableNewsgroups = new NewsgroupList();
    private NewsgroupList subscribedNewsgroups = new NewsgroupList();
    private BackgroundReader reader;
    private boolean userSettingsLoaded;
    private boolean serverSettingsLoaded;

    /**
     * Server settings load first because a remote save must fetch and unpack the archive before
     * reloadSettings reads the local files.
     */
    public Settings() {
        ServerSettings settings = loadServerSettings();
        if (settings != null) {
            serverSettings.transpose(settings);
            serverSettingsLoaded = true;

            if (serverSettings.useRemoteSave()) {
                // Have to ask the user for a password
                PasswordDialog dialog = new PasswordDialog(null, serverSettings);
                dialog.display();

                try {
                    SSHConnection.getInstance().
                        connect(serverSettings);
                    SSHConnection.getInstance().
                        download(serverSettings.getDirectory(), NaN.ARCHIVE_FILE.getName());
                } catch (SSHConnectException ex) {
                    // Logged by connect; no archive arrives, so remote save is off below.
                }

                if (NaN.ARCHIVE_FILE.exists()) {
                    // The archive is deleted after unpacking so a later start does not find and
                    // reuse a leftover copy.
                    SettingsArchiver.unarchive();
                    NaN.ARCHIVE_FILE.delete();
                } else {
                    // No archive arrived, so remote save is switched off for this run if SSH is
                    // on. The directory text stays.
                    serverSettings.setDirectory(null);
                }
            }
        }

        // This runs after the download and unarchive so that whatever they wrote is what gets
        // read.
        reloadSettings();
    }

    /**
     * (Re)loads all settings.
     */
    public void reloadSettings() {
        UserSettings settings = loadUserSettings();
        if (settings != null) {
            userSettings.transpose(settings);
            userSettingsLoaded = true;
        }

        // The available list fills availableNewsgroups in the background and keeps its reader. The
        // subscribed list blocks until it is read and is then copied in.
        loadNewsgroupsList(XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY,
            NaN.AVAILABLE_NEWSGROUPS_FILE), false);
        NewsgroupList newsgroups = loadNewsgroupsList(XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY,
            NaN.SUBSCRIBED_NEWSGROUPS_FILE), true);
        
        if (newsgroups != null) { 
            subscribedNewsgroups.transpose(newsgroups);
        }
    }
    
    /**
     * @return true if the user settings have been loaded from a XML file.
     */
    public boolean loadedUserSettings() {
        return userSettingsLoaded;
    }

    /**
     * A parse error is swallowed and null is returned, so the defaults stay and loadedUserSettings
     * stays false.
     */
    private UserSettings loadUserSettings() {
        UserSettings userSettings = null;
        try {
            userSettings = XMLFactory.getUserSettings(
                XMLSerializer.readDocument(
                    XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY, NaN.USER_SETTINGS_FILE)));
        } catch (XMLParseException ex) {
        }
        return userSettings;
    }

    /**
     * @return true if the server settings have been loaded from a XML file.
     */
    public boolean loadedServerSettings() {
        return serverSettingsLoaded;
    }

    /**
     * A parse error is swallowed and null is returned, so the defaults stay and
     * loadedServerSettings stays false.
     */
    private ServerSettings loadServerSettings() {
        ServerSettings serverSettings = null;
        try {
            serverSettings = XMLFactory.getServerSettings(
                XMLSerializer.readDocument(
                    XMLSerializer.getFilePath(NaN.SETTINGS_DIRECTORY, NaN.SERVER_SETTINGS_FILE)));
        } catch (XMLParseException ex) {
        }
        return serverSettings;
    }

    // Loads a newsgroup list in the background. With wait set, blocks until the
    // reading is done and returns a new list; otherwise fills the available
    // newsgroups list and keeps the reader.
    private NewsgroupList loadNewsgroupsList(File file, boolean wait) {
        NewsgroupList newsgroups;        
        if (wait) {
            newsgroups = new NewsgroupList();
        } else {
            newsgroups = availableNewsgroups;
        }

        BackgroundReader bgReader = null;
        try {
            bgReader = new BackgroundReader(
                newsgroups, 
                file,
                XMLFactory.class.getMethod("getNewsgroupList",
                new Class[] { Document.class }));
            bgReader.start();
        } catch (NoSuchMethodException ex) {
            // Should never happen, the method is looked up by its name in
            // XMLFactory.  Exit with error code -1.
            System.out.println("Don't change the method names in XMLFactory!");
            ex.printStackTrace();
            System.exit(-1);
        }

        if (wait) {
            // This polls every 50 ms with no timeout. An interrupt is ignored and the loop keeps
            // waiting.
            while (!bgReader.isFinished()) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ex) {
                }
            }
        } else {
            // Only the non-waiting call keeps its reader, which isAvailableNewsgroupsReady and
            // setWaitDialog use. Each reload replaces it.
            reader = bgReader;
        }
        
        return newsgroups;
    }

    /**
     * @return the user settings.
     */
    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * @return the server settings.
     */
    public ServerSettings getServerSettings() {
        return serverSettings;
    }

    /**
     * @return true if the available newsgroups list is available to the user.
     */
    public boolean isAvailableNewsgroupsReady() {
        // reader is set by reloadSettings, which the constructor always calls, so this works on
        // any constructed instance.
        return reader.isFinished();
    }

    /**
     * Sets the wait dialog (if necessary).
     * @param waitDlg wait dialog that is used for the loading of the available newsgroups.
     * @see nan.tools.BackgroundReader
     */
    public void setWaitDialog(WaitDialog waitDlg) {
        reader.setWaitDialog(waitDlg);
    }

    /**
     * @return the available newsgroups.
     */
    public NewsgroupList getAvailableNewsgroups() {
        return availableNewsgroups;
    }

    /**
     * @return the subscribed newsgroups.
     */
    public NewsgroupList getSubscribedNewsgroups() {
        return subscribedNewsgroups;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Settings[").
            append("user settings=").
                append(getUserSettings()).
            append(", server settings=").
                append(getServerSettings()).
            append(", available newsgroups=").
                append(getAvailableNewsgroups()).
            append(", subscribed newsgroups=").
                append(getSubscribedNewsgroups()).
            append("]");

        return sb.toString();
    }
}

/*
 * Holds the connection settings for a news server, with optional SSH access, a tunnel through a
 * local port and a remote save directory, and writes them to a dom4j document. The port setters
 * check ranges and throw InvalidPortException. Among the setters, the tunnel and remote-save flags
 * change only through setLocalPort and setDirectory, and only while SSH is on, so setUseSSH(true)
 * has to be called before them. toXML nests the SSH details under one element only when SSH is on,
 * and it leaves out the password. transpose copies every field from another instance, and equals
 * compares every field.
 */
package nan.model;

import nan.exception.InvalidPortException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Information about which news server to connect to.
 */
public class ServerSettings implements XMLSerializable, Transposer {
    /**
     * News server host and port. After construction the port changes only through setNewsPort,
     * which keeps it in 1..65535, or through transpose.
     */
    private String newsServer = DEFAULT_NEWS_SERVER;
    private int newsPort = DEFAULT_NEWS_PORT;

    /**
     * SSH connection details, which toXML writes out only while this flag is on.
     */
    private boolean useSSH;
    private String sshServer = EMPTY;
    private int sshPort = DEFAULT_SSH_PORT;
    private String username = EMPTY;
    /**
     * Kept in memory and compared by equals, but toXML and toString never output it.
     */
    private String password = EMPTY;
    /**
     * Among the setters, only setLocalPort writes this flag, and it only ever sets it to true
     * while SSH is on.
     */
    private boolean useTunnel;
    private int localPort = DEFAULT_LOCAL_PORT;

    /**
     * Switched on or off only by setDirectory, and only while SSH is on.
     */
    private boolean useRemoteSave;
    private String directory = EMPTY;

    //
    // Static declarations for use with XML deserialization.
    //

    private static final String EMPTY = "";

    /**
     * Element names used by toXML. news-server and news-port sit directly under the root, and the
     * rest sit inside the ssh element.
     */
    public static final String XML_TAG = "server-settings";
    public static final String XML_NEWS_SERVER = "news-server";
    public static final String XML_NEWS_PORT = "news-port";
    public static final String XML_USE_SSH = "ssh";
    public static final String XML_SSH_SERVER = "server";
    public static final String XML_SSH_PORT = "port";
    public static final String XML_SSH_USERNAME = "username";
    public static final String XML_USE_TUNNEL = "tunnel";
    public static final String XML_LOCAL_PORT = "local-port";
    public static final String XML_USE_REMOTE_SAVE = "remote-save";
    public static final String XML_DIRECTORY = "directory";

    public static final String DEFAULT_NEWS_SERVER = "localhost";
    /**
     * 119 and 22 are the standard NNTP and SSH ports. The local default of 1119 lies inside the
     * 1024..65535 range that setLocalPort accepts.
     */
    public static final int DEFAULT_NEWS_PORT = 119;
    public static final int DEFAULT_SSH_PORT = 22;
    public static final int DEFAULT_LOCAL_PORT = 1119;

    /**
     * {@inheritDoc}
     */
    public Document toXML() {
        // The root is XML_TAG, and its news-server and news-port children are always written.
        Document doc = DocumentHelper.createDocument();
        Element settings = doc.addElement(XML_TAG);
        Element server = settings.addElement(XML_NEWS_SERVER);
        server.setText(getNewsServer());
        Element port = settings.addElement(XML_NEWS_PORT);
        // Appending EMPTY turns the int into its decimal text, so 119 becomes "119".
        port.setText(getNewsPort() + EMPTY);

        // Without SSH the document holds only the two news elements, and any tunnel or remote-save
        // flags left set are not written.
        if (useSSH()) {
            Element ssh = settings.addElement(XML_USE_SSH);
            Element sshServer = ssh.addElement(XML_SSH_SERVER);
            sshServer.setText(getSSHServer());
            Element sshPort = ssh.addElement(XML_SSH_PORT);
            sshPort.setText(getSSHPort() + EMPTY);
            Element credentials = ssh.addElement(XML_SSH_USERNAME);
            credentials.setText(getUsername());
            // no password here.
            if (useTunnel()) {
                Element tunnel = ssh.addElement(XML_USE_TUNNEL);
                Element localPort = tunnel.addElement(XML_LOCAL_PORT);
                localPort.setText(getLocalPort() + EMPTY);
            }

            // In the same way, remote-save wraps the directory, so an absent element means remote
            // save is off.
            if (useRemoteSave()) {
                Element remoteSave = ssh.addElement(XML_USE_REMOTE_SAVE);
                Element directory = remoteSave.addElement(XML_DIRECTORY);
                directory.setText(getDirectory());
            }
        }

        return doc;
    }

    public String getNewsServer() {
        return newsServer;
    }

    public void setNewsServer(String newsServer) {
        this.newsServer = newsServer;
    }

    public int getNewsPort() {
        return newsPort;
    }

    public void setNewsPort(int newsPort)
            throws InvalidPortException {
        // Accepts 1..65535 only. When the check fails the exception leaves the old port in place.
        if (newsPort < 1 || newsPort > 65535) {
            throw new InvalidPortException();
        }

        this.newsPort = newsPort;
    }

    public boolean useSSH() {
        return useSSH;
    }

    public void setUseSSH(boolean useSSH) {
        this.useSSH = useSSH;
    }

    public String getSSHServer() {
        return sshServer;
    }

    public void setSSHServer(String sshServer) {
        this.sshServer = sshServer;
    }

    public int getSSHPort() {
        return sshPort;
    }

    public void setSSHPort(int sshPort)
            throws InvalidPortException {
        // Uses the same 1..65535 range as the news port, so the SSH port is unchanged when the
        // check fails.
        if (sshPort < 1 || sshPort > 65535) {
            throw new InvalidPortException();
        }

        this.sshPort = sshPort;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean useTunnel() {
        return useTunnel;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort)
            throws InvalidPortException {
        // Only ports 1024..65535 pass. For example, 1119 is accepted, while 80 throws before any
        // field changes.
        if (localPort < 1024 || localPort > 65535) {
            throw new InvalidPortException();
        }

        // With SSH off, a valid port raises no error, but neither the port nor the tunnel flag
        // changes.
        if (useSSH()) {
            // The local port can only be set if using SSH.
            this.localPort = localPort;
            useTunnel = true;
        }
    }

    public boolean useRemoteSave() {
        return useRemoteSave;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        // With SSH off the call does nothing. A non-null directory is stored and turns remote save
        // on. Null turns remote save off but keeps the previous directory string.
        if (useSSH()) {
            // The remote save directory can only be set if using ssh.
            if (directory != null) {
                this.directory = directory;
                this.useRemoteSave = true;
            } else {
                this.useRemoteSave = false;
            }
        }
    }

    public boolean equals(Object o) {
        if (o instanceof ServerSettings) {
            ServerSettings settings = (ServerSettings) o;
            // Compares all eleven fields, including the password. A null string field in this
            // object makes this call throw NullPointerException.
            return newsServer.equals(settings.newsServer) &&
                    newsPort == settings.newsPort &&
                    useSSH == settings.useSSH &&
                    sshServer.equals(settings.sshServer) &&
                    sshPort == settings.sshPort &&
                    username.equals(settings.username) &&
                    password.equals(settings.password) &&
                    useTunnel == settings.useTunnel &&
                    localPort == settings.localPort &&
                    useRemoteSave == settings.useRemoteSave &&
                    directory.equals(settings.directory);
        }

        return false;
    }

    /**
     * Assigns every field directly and skips the setter checks, so port ranges and the SSH-only
     * flags arrive exactly as they are in the source. An argument of any other type is ignored.
     */
    public void transpose(Object transposeObj) {
        if (transposeObj instanceof ServerSettings) {
            ServerSettings settings = (ServerSettings) transposeObj;

            newsServer = settings.newsServer;
            newsPort = settings.newsPort;

            useSSH = settings.useSSH;
            sshServer = settings.sshServer;
            sshPort = settings.sshPort;
            username = settings.username;
            password = settings.password;
            useTunnel = settings.useTunnel;
            localPort = settings.localPort;
            useRemoteSave = settings.useRemoteSave;
            directory = settings.directory;
        }
    }

    /**
     * Lists every field except the password.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ServerSettings[").
            append("news server=").append(getNewsServer()).
            append(", news port=").append(getNewsPort()).
            append(", use ssh=").append(useSSH()).
            append(", ssh server=").append(getSSHServer()).
            append(", ssh port=").append(getSSHPort()).
            append(", username=").append(getUsername()).
            append(", use ssh tunnel=").append(useTunnel()).
            append(", local port=").append(getLocalPort()).
            append(", use remote save=").append(useRemoteSave()).
            append(", directory=").append(getDirectory()).
            append("]");

        return sb.toString();
    }
}

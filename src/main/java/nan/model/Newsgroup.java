package nan.model;

import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** A structure that represents a newsgroup, and the range in articles
 * that we have stored in our model. This class is used by
 * NewsgroupList.
 **/
public class Newsgroup implements XMLSerializable, Comparable, Transposer {
    private String name;
    /**
     * First, last and next article numbers are stored as given; no ordering between them is
     * enforced here.
     */
    private int firstArticle;
    private int lastArticle;
    private int nextArticle;
    private boolean postingAllowed;
    /**
     * Not written by toXML and not copied by transpose.
     */
    private MessageTree cache;
    private Date updated;
    /**
     * Message limit: ALL_MESSAGES (0) means no limit; DEFAULT_MESSAGES shows the first 50.
     */
    private int messages;

    // Constants for XML serialization.
    public static final String XML_TAG = "newsgroup";
    public static final String XML_NAME = "name";
    public static final String XML_FIRST_ARTICLE = "first-article";
    public static final String XML_LAST_ARTICLE = "last-article";
    public static final String XML_NEXT_ARTICLE = "next-article";
    public static final String XML_POSTING_ALLOWED = "posting-allowed";
    public static final String XML_UPDATED = "updated";
    public static final String XML_MESSAGES = "messages";

    // Default limit-filter level (first x number of messages displayed).
    public static final int DEFAULT_MESSAGES = 50;

    // Limit-filter level for all messages.
    public static final int ALL_MESSAGES = 0;

    /** Construct a newsgroup object with a name, whether posting is
     * allowed, and a message limit level. The update time starts at
     * the epoch.
     *
     * @param messages The limit level for the number of messages
     * displayed, such as ALL_MESSAGES or DEFAULT_MESSAGES.
     **/
    public Newsgroup(String name, boolean postingAllowed, int messages) {
        this.name = name;
        this.postingAllowed = postingAllowed;
        // Starts at the epoch, so any real update time compares as later.
        updated = new Date(0);
        this.messages = messages;
    }

    /** Construct an empty newsgroup object; the fields are set
     * through the accessor methods.
     **/
    protected Newsgroup() {
    }
    
    /** Get this newsgroup's name. **/
    public String getName() {
        return name;
    }

    /** Set this newsgroup's name. **/
    public void setName(String name) {
        this.name = name;
    }

    /** Get this newsgroup's first article number. **/
    public int getFirstArticle() {
        return firstArticle;
    }

    /** Set this newsgroup's first article number. **/
    public void setFirstArticle(int firstArticle) {
        this.firstArticle = firstArticle;
    }

    /** Get this newsgroup's last article number. **/
    public int getLastArticle() {
        return lastArticle;
    }

    /** Set this newsgroup's last article number. **/
    public void setLastArticle(int lastArticle) {
        this.lastArticle = lastArticle;
    }

    /** Get this newsgroup's next article number. **/
    public int getNextArticle() {
        return nextArticle;
    }

    /** Set this newsgroup's next article number. **/
    public void setNextArticle(int nextArticle) {
        this.nextArticle = nextArticle;
    }

    /** Determine if this newsgroup allows posting. **/
    public boolean isPostingAllowed() {
        return postingAllowed;
    }

    /** Set whether this newsgroup allows posting.
     *
     * @param newPostingAllowed The new value for postingAllowed.
     **/
    public void setPostingAllowed(boolean newPostingAllowed) {
        postingAllowed = newPostingAllowed;
    }

    /** Determine whether this newsgroup has a cache. **/
    public boolean hasCache() {
        return cache != null;
    }

    /** Get the cache for this newsgroup.
     *
     * @return The cache for this object, or null if this newsgroup
     * does not have a cache.
     **/
    public MessageTree getCache() {
        return cache;
    }

    /** Set the cache for this newsgroup. **/
    public void setCache(MessageTree cache) {
        this.cache = cache;
    }

    /** Do not call this manually, but use Newsgroup.setUpdated() instead. */
    protected void setUpdated(Date updated) {
        this.updated = updated;
    }
    
    /** Set when this Newsgroup was last updated to the current time. */
    public void setUpdated() {
        this.updated = new Date();
    }

    /** Get when this Newsgroup was last updated */
    public Date getUpdated() {
        return updated;
    }

    /** Get this newsgroup's message limit filter level. */
    public int getMessages() {
        return messages;
    }

    /** Set this newsgroup's message limit filter level. **/
    public void setMessages(int messages) {
        this.messages = messages;
    }

    public Document toXML() {
        Document doc = DocumentHelper.createDocument();

        Element root = doc.addElement(XML_TAG);

        root.addElement(XML_NAME).setText(getName());
        root.addElement(XML_FIRST_ARTICLE).setText("" + getFirstArticle());
        root.addElement(XML_LAST_ARTICLE).setText("" + getLastArticle());
        root.addElement(XML_NEXT_ARTICLE).setText("" + getNextArticle());
        root.addElement(XML_POSTING_ALLOWED).setText("" + isPostingAllowed());
        // Milliseconds since the epoch. updated must be non-null here, which the protected
        // constructor does not ensure.
        root.addElement(XML_UPDATED).setText("" + getUpdated().getTime());
        root.addElement(XML_MESSAGES).setText("" + getMessages());

        return doc;
    }

    /** Compare based on name. */
    public int compareTo(Object obj) {
        // Arguments that are not Newsgroups compare as equal (0); names must be non-null.
        if (obj instanceof Newsgroup) {
            Newsgroup newsgroup = (Newsgroup)obj;
            return getName().compareTo(newsgroup.getName());
        } else {
            return 0;
        }
    }

    public boolean equals(Object obj) {
        if (obj instanceof Newsgroup) {
            Newsgroup newsgroup = (Newsgroup) obj;
            // Equality is by name alone, which NewsgroupList relies on to reject duplicates.
            return newsgroup.getName().equals(getName());
        } else {
            return false;
        }
    }

    /**
     * Copies every field except the cache, which this object keeps. The Date is shared, not
     * copied.
     */
    public void transpose(Object obj) {
        if (obj instanceof Newsgroup) {
            Newsgroup newsgroup = (Newsgroup) obj;

            name = newsgroup.name;
            firstArticle = newsgroup.firstArticle;
            lastArticle = newsgroup.lastArticle;
            nextArticle = newsgroup.nextArticle;
            postingAllowed = newsgroup.postingAllowed;
            updated = newsgroup.updated;
            messages = newsgroup.messages;
        }
    }

    public String toString() {
        return getName();
    }    
}

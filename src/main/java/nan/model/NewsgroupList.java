package nan.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** A list of Newsgroup objects, backed by a ListModel for display.
 * Duplicate newsgroups are not added.
 **/
public class NewsgroupList implements XMLSerializable, Transposer {
    /**
     * The same model object is handed out by getListModel, so changes here update any list bound
     * to it.
     */
    private DefaultListModel model = new DefaultListModel();
    private Date updated;

    // Constants for XML serialization.
    public static final String XML_TAG = "newsgroup-list";
    public static final String XML_UPDATED = "last-updated";
    
    /**
     *  Construct the new NewsgroupList, set updated date to constructor time.
     */
    public NewsgroupList()
    {
        // A new list counts as updated at construction time, not at the epoch as a Newsgroup does.
        updated = new Date();
    }

    /** Append another NewsgroupList to this one. Simply calls add()
     * on every element from 0 to list.getSize().
     *
     * @param list The newsgroup list to add entries from to this
     * current list.
     **/
    public void append(NewsgroupList list) {
        // Groups whose names are already present are skipped; the rest keep their order from the
        // given list.
        for (int i = 0; i < list.getSize(); i++) {
            add(list.get(i));
        }
    }

    /** Determine the number of elements in this ListModel. This is a
     * wrapper around DefaultListModel.getSize().
     **/
    public int getSize() {
        return model.getSize();
    }

    /** Determine if this NewsgroupList contains a Newsgroup. This is
     * a wrapper around DefaultListModel.contains().
     *
     * @param group The Newsgroup to search for in this model.
     *
     * @return True if a Newsgroup with the same name is in the model,
     * false otherwise.
     **/
    public boolean contains(Newsgroup group) {
        // DefaultListModel.contains uses equals, and Newsgroup.equals compares names only, so two
        // groups with the same name count as duplicates.
        return model.contains(group);
    }

    /** Add a Newsgroup to this NewsgroupList. Duplicate groups will
     * not be added.
     **/
    public void add(Newsgroup newsgroup) {
        if (!contains(newsgroup)) {
            model.addElement(newsgroup);
        }
    }

    /** Remove a newsgroup from this list and return it. Throws
     * IndexOutOfBoundsException if the index is invalid.
     **/
    public Newsgroup remove(int index)
        throws IndexOutOfBoundsException {
        // Checked here so a bad index always raises IndexOutOfBoundsException.
        if (index < 0 || index >= model.getSize()) {
            throw new IndexOutOfBoundsException();
        }

        return (Newsgroup) model.remove(index);
    }
    
    /** Get a newsgroup by numeric index. */
    public Newsgroup get(int index) throws IndexOutOfBoundsException
    {
        if (index < 0 || index >= model.getSize()) {
            throw new IndexOutOfBoundsException();
        }

        return ((Newsgroup)model.get(index));        
    }
    
    /** Sort this list by alphabetical index. */
    public void sort()
    {
        // Copied out because DefaultListModel has no sort. Collections.sort uses
        // Newsgroup.compareTo, so groups end up in name order. Clearing and re-adding fires remove
        // and add events to the model's listeners.
        List groups = new ArrayList();
        for(int i = 0; i < model.getSize(); i++) {
            groups.add(model.get(i));
        }

        Collections.sort(groups);
        
        model.clear();
        for(int i = 0; i < groups.size(); i++) {
            model.addElement(groups.get(i));
        }
    }

    /** Return the ListModel object used by this NewsgroupList to
     * display newsgroups in a GUI object (JList or derivative).
     **/
    public ListModel getListModel() {
        return model;
    }
    
    /** Do not call this manually, but use NewsgroupList.setUpdated() instead. */
    protected void setUpdated(Date updated) {
        this.updated = updated;
    }
    
    /** Update to current time */
    public void setUpdated()
    {
        updated = new Date();        
    }

    public Date getUpdated()
    {
        return updated;
    }

    public Document toXML() {
        Document doc = DocumentHelper.createDocument();

        Element root = doc.addElement(XML_TAG);
        
        // the time this list was last updated in millis
        root.addElement(XML_UPDATED).setText("" + getUpdated().getTime());

        // serialize each newsgroup as a child of this element
        for (int i = 0; i < getSize(); i++) {
            // Each group's element is moved from its own document into this one, in list order.
            Element groupElement = get(i).toXML().getRootElement();
            groupElement.setParent(null);
            root.add(groupElement);
        }
        return doc;
    }

    public void transpose(Object obj) {
        if (obj instanceof NewsgroupList) {
            NewsgroupList newsgroupList = (NewsgroupList) obj;

            // Refills this list's own model, so a ListModel fetched earlier from getListModel
            // shows the other list's groups too.
            model.clear();
            for (int i = 0; i < newsgroupList.getSize(); i++) {
                model.addElement(newsgroupList.get(i));
            }
            updated = newsgroupList.updated;
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("NewsgroupList[");
        buffer.append("model=");
        buffer.append(model);
        buffer.append(", updated=");
        buffer.append(updated);
        buffer.append("]");
        return buffer.toString();
    }
}

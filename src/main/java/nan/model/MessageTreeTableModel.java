/*
 * Presents a tree of DefaultMutableTreeNode objects holding Message or MessageHeader values as a
 * three-column tree table. For every column, getValueAt returns the node's MessageHeader, and
 * Message nodes are unwrapped to their header. Only the tree column reports itself editable, and
 * setValueAt discards any edits.
 */
package nan.model;

import com.sun.treetable.TreeTableModel;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import nan.tools.EventLogger;

public class MessageTreeTableModel extends DefaultTreeModel implements TreeTableModel {
    private static final String EMPTY = "";
    private static final String[] COLUMN_NAMES = { "From", "Subject", "Date" };
    /**
     * Kept index-aligned with COLUMN_NAMES; the TreeTableModel type marks column 0 as the tree
     * column.
     */
    private static final Class[] CLASSES = { 
        TreeTableModel.class, String.class, java.util.Date.class
    };

    public MessageTreeTableModel() {
        super(new DefaultMutableTreeNode());
    }

    ///////////////////////////////////////////////
    // Implementation of the TreeTableModel interface.
    ///////////////////////////////////////////////
    
    public Class getColumnClass(int column) {
        // An index outside 0..2 throws ArrayIndexOutOfBoundsException.
        return CLASSES[column];
    }
    
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }
    
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }
    
    public boolean isCellEditable(Object node, int column) {
        // True only for column 0, whose class is TreeTableModel.
        return getColumnClass(column) == TreeTableModel.class;
    }
    
    public void setValueAt(Object o, Object node, int column) {}
    
    public Object getValueAt(Object node, int column) {
        Object obj = ((DefaultMutableTreeNode)node).getUserObject();
        
        // The root built in the constructor has no user object, so it yields "".
        if(obj == null) {
            return EMPTY;
        }
        
        MessageHeader header = null;
        
        if(obj instanceof MessageHeader) {
            header = (MessageHeader)obj;
        } else if(obj instanceof Message) {
            header = ((Message)obj).getHeader();
        } else {
            // Any other type is logged, and null is then returned.
            EventLogger.getInstance().logError("TreeTable object is neither Message nor MessageHeader" +
                    " in MessageTreeTableModel.getValueAt()...");
        }
        
        return header;
    }
    
    public String toString() {
        return "MessageTreeTableModel";
    }
}

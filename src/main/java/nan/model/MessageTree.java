package nan.model;

import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import nan.tools.EventLogger;

/** Like a traditional Tree class, but with distinguishable roots
 * (recursive subtrees).
 *
 * This class also encapsulates the logic for threading article
 * subtrees by their parent article IDs.
 **/
public class MessageTree implements Transposer {
    /**
     * The root holds no user object; every other node holds a Message or MessageHeader.
     */
    private DefaultMutableTreeNode root = 
        new DefaultMutableTreeNode();
    
    /** Get the root of this tree. **/
    public TreeNode getRoot() {
        return root;
    }

    /** Get preorder traversal order of this tree. **/
    public Enumeration preorderTraversal() {
        return root.preorderEnumeration();
    }

    /** Add a child to this tree. The child in this instance will be a
     * non-threaded article/root on this tree.
     **/
    private void addChild(Object obj) {
        // Private, so only the Message and MessageHeader overloads can add nodes.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj);
        root.add(node);
    }
    
    /** Add a child to this tree. The child (or subtree now) in this
     * instance will be a non-threaded article/root on this tree.
     **/
    public void addChild(Message m) {
        addChild((Object)m);
    }

    /** Add a child to this tree. The child (or subtree now) in this
     * instance will be a non-threaded article/root on this tree.
     **/
    public void addChild(MessageHeader m) {
        addChild((Object)m);
    }

    /** Add a child to this tree, inserting it as a child to the last
     * node in a given branch.
     *
     * @param obj The object (Message or MessageHeader) to add to
     * this tree. It is added either as a new root, or as a new child
     * of a previous node (depending on the Tokenizer parameter).
     *
     * @param tok The article IDs to traverse to add obj's node
     * to. The last element in this Tokenizer should be the parent ID
     * you wish to add this node to (assuming that parent ID is in
     * this tree). Conversely, if no parents are in this tree, this
     * node will be added as a new root.
     **/
    private void addThreadChild(Object obj, StringTokenizer tok) {
        // As we traverse the tree from the root, we store the last node
        // traversed.  We also store the next AID we need to check for in
        // the current layer of the tree. 
        DefaultMutableTreeNode parent = 
            (DefaultMutableTreeNode)getRoot();
        String nextAID;

        // Each token is looked up among the children of the node matched so far, starting at the
        // root. The walk stops at the first token not found, and later tokens are ignored even if
        // they appear elsewhere in the tree. Example: with tokens "<a> <b>" and only <a> under the
        // root, the new node goes under <a>. With no tokens, or if the first is missing, it
        // becomes a new thread under the root.
        while (tok.hasMoreTokens()) {
            boolean found = false;
            nextAID = tok.nextToken();

            // Scan the line looking for the AID we are searching for.
            for (int i = 0; i < parent.getChildCount(); i++) {
                // Progressing down the tree, move the parent pointer
                // down to that parent's sub(tree)root.
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) 
                    parent.getChildAt(i);

                // Make sure we are dealing with a MessageHeader or
                // Message for comparison.
                Object userObject = child.getUserObject();
                // Every scanned node must carry a Message-ID header, or getValue throws
                // NoSuchHeaderException.
                MessageHeader header = null;
                if (userObject instanceof Message) {
                    header = ((Message)userObject).getHeader();
                } else if (userObject instanceof MessageHeader) {
                    header = (MessageHeader)userObject;
                } else {
                    EventLogger.getInstance().logError("User object is not of type Message " + 
                                                       "or MessageHeader in MessageTree.addThreadChild()...");
                }

                if (nextAID.equals(header.getValue("message-id"))) {
                    // Found, exit the "for" loop
                    found = true;

                    // The next token is then looked up among this child's children.
                    parent = child;
                    break;
                }
            }

            if (!found) {
                // This AID is not in the tree, so we are finished
                // scanning the tree. Add this article as a root or
                // child (depending on the Tokenizer that was passed
                // in).
                break;
            }
        }

        // Add a node for the new message below the last node found.
        parent.add(new DefaultMutableTreeNode(obj));
    }

    /** Add a child to this tree, inserting it as a child to the last
     * node in a given branch.
     *
     * @param m The Message to add to this tree.
     *
     * @param tok The article IDs to traverse to add m's node to. The
     * last element in this Tokenizer should be the parent ID you wish
     * to add this node to (assuming that parent ID is in this
     * tree). Conversely, if no parents are in this tree, this node
     * will be added as a new root.
     **/
    public void addThreadChild(Message m, StringTokenizer tok) {
        addThreadChild((Object)m, tok);
    }

    /** Add a child to this tree, inserting it as a child to the last
     * node in a given branch.
     *
     * @param m The MessageHeader to add to this tree.
     *
     * @param tok The article IDs to traverse to add m's node to. The
     * last element in this Tokenizer should be the parent ID you wish
     * to add this node to (assuming that parent ID is in this
     * tree). Conversely, if no parents are in this tree, this node
     * will be added as a new root.
     **/
    public void addThreadChild(MessageHeader m, StringTokenizer tok) {
        addThreadChild((Object)m, tok);
    }

    public void transpose(Object obj) {
        if (obj instanceof MessageTree) {
            MessageTree tree = (MessageTree) obj;
            
            // Shares the other tree's root node; no nodes are copied.
            root = tree.root;
        }
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("MessageTree[");
        buffer.append("root=");
        buffer.append(root);
        buffer.append("]");
        return buffer.toString();
    }    
}

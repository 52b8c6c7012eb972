package nan.view;

import com.sun.treetable.JTreeTable;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import nan.model.Selected;

/** Display a message as bold in the message tree if it is not read. 
  */
public class MessageTableCellRenderer implements TableCellRenderer {
    private JTreeTable.TreeTableCellRenderer renderer;
    private Font bold;
    private Font normal;

    /** Create a new MessageTableCellRenderer to display new (non-read)
     *  messages as bold font.
     *  @param renderer The TreeTableCellRenderer to use.
     */
    public MessageTableCellRenderer(JTreeTable.TreeTableCellRenderer renderer) {
        this.renderer = renderer;

        // Set the normal font attribute and the bold font attribute.
        normal = renderer.getFont();
        // The bold font keeps the family and size of the renderer's font as it was at
        // construction. Only the style differs, so row heights stay the same.
        bold = new Font(normal.getName(), Font.BOLD, normal.getSize());
    }

    /** Show the message as bold if it has not been read.
     *  @param table The table to be rendered.
     *  @param value The value of the object to render in the table.
     *  @param isSelected Whether this object is selected or not.
     *  @param hasFocus Whether this object has focus or not.
     *  @param row The row where this value is located.
     *  @param column The column where this value is located.
     *  @return The specific renderer used to render this particular value.
     */
    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row,
        int column) {
        // Values in the first column must implement Selected, or this cast throws
        // ClassCastException.
        if(((Selected)value).isRead()) {
            // Every row is drawn by this one shared tree renderer, so the font has to be set again
            // on each call. Otherwise an unread row's bold font would carry over to the read rows
            // drawn after it.
            renderer.setFont(normal);
        }
        else {
            renderer.setFont(bold);
        }
        // Painting is left to the tree renderer, so indentation and expand handles still appear.
        // Only the font is changed here.
        return renderer.getTableCellRendererComponent(table, value, isSelected,
            hasFocus, row, column);
    }

    /** Returns the table message cell renderer as a string.
     *  @return The table cell renderer.
     */
    public String toString() {
        return "MessageTableCellRenderer[renderer=" + renderer + "]";
    }
}

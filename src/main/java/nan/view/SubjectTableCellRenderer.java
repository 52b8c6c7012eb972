/*
 * Draws subject cells in a table: the subject header text, in bold when the message is unread and
 * in plain type when it has been read. The two fonts are built once from the renderer's default
 * font. The value passed in must be both a Selected and a MessageHeader, because each override
 * casts it to one of those types.
 */
package nan.view;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nan.model.MessageHeader;
import nan.model.Selected;

/**
 * Renderer for the subjects, unread subjects are shown
 * in bold.
 */
public class SubjectTableCellRenderer extends DefaultTableCellRenderer {

  private Font bold;
  /**
   * Field initializers run before the constructor body, so normal already exists when the
   * constructor derives bold from its name and size.
   */
  private Font normal = new Font(getFont().getName(), Font.PLAIN, getFont().getSize());

  public SubjectTableCellRenderer() {
    bold = new Font(normal.getName(), Font.BOLD, normal.getSize());
  }

  /**
   * Called by the superclass's getTableCellRendererComponent after it has reset the font to the
   * table's font. The font chosen here is therefore the one that is painted.
   */
  protected void setValue(Object value) {

    MessageHeader header = (MessageHeader) value;

    if (header.isRead()) {
      setFont(normal);
    }
    else {
      setFont(bold);
    }

    // The cell shows only the header's "subject" value, not the value's own toString.
    setText(header.getValue("subject"));
  }

  public Component getTableCellRendererComponent(JTable table, 
                                                 Object value, 
                                                 boolean isSelected, 
                                                 boolean hasFocus, 
                                                 int row, 
                                                 int column) {
    // Picks the font from the value's read state before delegating. The superclass then configures
    // colours and calls setValue.
    if (((Selected) value).isRead()) {
      setFont(normal);
    }
    else {
      setFont(bold);
    }

    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }

  public String toString() {
    return("SubjectTableCellRenderer[" + "normal font=" + normal + 
      ", bold font=" + bold + "]");
  }
}

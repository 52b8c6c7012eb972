package nan.view;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nan.model.MessageHeader;
import nan.model.Selected;
import nan.tools.NNTPDateFormat;

/** 
 * This class will be used to render the maildate field within the table.
 * The date string needs to be converted into a Date object,
 * then formatted.
 */
public class DateTableCellRenderer extends DefaultTableCellRenderer
{
	// Fonts for read and unread messages
	private Font bold;
	/**
	 * The superclass constructor has already run, so getFont() is available here. This initializer
	 * also runs before the constructor body, which reads normal.
	 */
	private Font normal = new Font (getFont().getName(), Font.PLAIN, getFont().getSize());
	
	/**
	 * Simple constructor.
	 */
	public DateTableCellRenderer() 
	{
		bold = new Font (this.normal.getName(), Font.BOLD, this.normal.getSize());
	}
	
	/**
	 * This method is called by the superclass to pass in the value object.
	 * We parse the date, create a date object, then display it 
	 * as a user-friendly date string.
	 *
	 * @param value can be assumed to be a MessageHeader
	 */
	protected void setValue (Object value) 
	{
		// value must be a MessageHeader. Anything else throws ClassCastException, and null throws
		// NullPointerException.
		MessageHeader header = (MessageHeader) value;
		// The superclass resets the font to the table's font before calling setValue(). The choice
		// made here is therefore the one that is painted.
		if (header.isRead())
			this.setFont (normal);
		else
			this.setFont (bold);
		// The raw "date" header is parsed and then reformatted for display. The cell shows the
		// formatted string, not the header text.
		this.setText(NNTPDateFormat.toDisplayString(NNTPDateFormat.parseDate(header.getValue("date"))));
	}
	
	/**
	 * This method is called to get the component we'll be rendering the data into.
	 * @param table a reference to the table the header is displayed into
	 * @param value the value to be displayed
	 * @param selected is the value currently selected?
	 * @param focus does the table currently have focus?
	 * @param row the row of the value within the table
	 * @param column the column of the value within the table
	 * @return the table cell which contains the rendered information
	 */
	public Component getTableCellRendererComponent (JTable table, Object value, boolean selected, 
																									boolean focus, int row, int column) 
	{
		// value must also implement Selected, or this cast throws before the superclass is
		// reached.
		if (((Selected)value).isRead())
			this.setFont (normal);
		else
			this.setFont (bold);
		return super.getTableCellRendererComponent(table,value,selected,focus,row,column);
	}
	
	/*
	 * @return the string representation of this DateTableCellRenderer
	 */
	public String toString() 
	{
		return ("DateTableCellRenderer[normal font=" + this.normal + ", bold font=" + this.bold +"]");
	}
}

package nan.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * A modal dialog for viewing source text.
 */
public class SourceDialog extends JDialog {

  private JScrollPane scroller;
  private JTextArea source;

  /**
   * Constructor for the SourceDialog object.
   *
   * @param frame The application frame for this dialog.
   */
  public SourceDialog(Frame frame) {
    // Modal, so display() blocks until the user closes the dialog.
    super(frame, true);
    initComponents();
  }

  private void initComponents() {

    // Closing the window disposes the dialog rather than only hiding it.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    scroller = new JScrollPane();
    source   = new JTextArea();

    scroller.setViewportView(source);

    getContentPane().add(scroller, BorderLayout.CENTER);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers a 400x400 dialog. For example, on a 1280x1024 screen it is placed at (440, 312).
    setBounds( (screenSize.width - 400) / 2,
	       (screenSize.height - 400) / 2, 400, 400);
  }

  /**
   * Displays the given source text under the given title.
   *
   * @param title The window title.
   * @param text The source text to show.
   */
  public void display(String title, String text) {
    setTitle(title);
    source.setText(text);
    // Resets the caret to 0 so the view starts at the top of the text, not at its end.
    source.setCaretPosition(0);
    setVisible(true);
  }

  /**
   * String representation of this source dialog.
   *    
   * @return String representation of this dialog.
   */
  public String toString() {

    return ("SourceDialog[" + "scroller=" + scroller +
	    ", source=" + source + "]");
  }
}

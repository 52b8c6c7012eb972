package nan.view;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class WaitDialog extends JDialog {

	public WaitDialog(Frame parent) {
		super(parent, true);
		initComponents();
	}

	private void initComponents() {
		label = new JLabel();

		// Closing only hides the dialog, so the same instance can be shown again.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);

		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(label);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a 300x75 box on the screen; on 1920x1080 it sits at 810, 502.
		setBounds((screenSize.width - 300) / 2, (screenSize.height - 75) / 2, 300, 75);
	}

	public void display(String title, String label) {
		setTitle(title);
		this.label.setText(label);
		// The dialog is modal, so this call returns only after the dialog is hidden.
		setVisible(true);
	}

	/**
	 * The background tasks hide the dialog from their own threads. Such a hide is run on the event
	 * thread, which takes it only once display() waits in its modal loop; a hide that came between
	 * the show and that loop would be lost, and display() would never return.
	 */
	public void setVisible(boolean visible) {
		if (visible || EventQueue.isDispatchThread()) {
			super.setVisible(visible);
		} else {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					WaitDialog.super.setVisible(false);
				}
			});
		}
	}

	public void setText(String text) {
		label.setText(text);
	}

	public String toString() {
		return "WaitDialog[" + 
			"label=" + label +
			", title=" + getTitle() +
			", message=" + label.getText() + "]";
	}

	private JLabel label;
}

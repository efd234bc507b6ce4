package SpadObjects;

import SpadTools.SpadUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The console's status bar: whether the admin server runs, as the last reply said.
 */
public class SpadStatusBar extends JPanel {

	/**
	 * The label is static and shared; a component has one parent, so it shows only in the last
	 * status bar built.
	 */
	static JLabel runningLabel = new JLabel(" ");

	public SpadStatusBar() {
		super(new BorderLayout());
		setBorder(BorderFactory.createLoweredBevelBorder());
		add(runningLabel, BorderLayout.WEST);
	}

	/** running is the "yes" or "no" of a reply. */
	public static void setRunning(String running) {
		// Any other text, null included, shows the server as stopped.
		runningLabel.setText(SpadUtils.getLang("yes".equalsIgnoreCase(running) ? "serverRunning" : "serverStopped"));
	}
}

package Admin;

import Admin.AdminActions.AdminActionInterface;

import SpadObjects.MyTreeNode;
import SpadObjects.SpadStatusBar;

import SpadTools.SpadUtils;

import XMLTools.ParserSpadMSG;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * The console window: the tree of admin screens on the left, the chosen screen on the right and
 * the status bar at the bottom. Start: java Admin.AdminConsole [server host]
 */
public class AdminConsole extends JFrame {

	/**
	 * Each name is both the language key of its node and the simple class name in
	 * Admin.AdminActions that showScreen loads; the order fixes the tree order and the codes.
	 */
	static final String[] SCREENS = {"InfoServer", "StartStop", "ConfigGal", "DeconnectSession",
			"KillThreads", "DisplayLog", "ProfileList", "ServeurLicence"};

	JTree tree;
	JSplitPane splitPane;
	SpadStatusBar statusBar = new SpadStatusBar();
	ImageIcon cavalier = new ImageIcon(AdminConsole.class.getResource("/cavalier.png"));
	String server, login, pass, port;

	public AdminConsole(String server, String port, String login, String pass) {
		super(SpadUtils.getLang("AdminConsole"));
		this.server = server;
		this.port = port;
		this.login = login;
		this.pass = pass;

		MyTreeNode root = new MyTreeNode(SpadUtils.getLang("AdminConsole"), "0", "DefaultAdminAction", true);
		for (int i = 0; i < SCREENS.length; i++) {
			// Codes run from "01" to "08"; a tenth screen would get "010".
			root.add(new MyTreeNode(SpadUtils.getLang(SCREENS[i]), "0" + (i + 1), SCREENS[i], true));
		}
		tree = new JTree(root);
		// Clearing the selection fires this with null, which showScreen ignores.
		tree.addTreeSelectionListener(e -> showScreen((MyTreeNode) tree.getLastSelectedPathComponent()));

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), null);
		splitPane.setDividerLocation(200);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(new Dimension(900, 600));
		// This must come after the split pane exists, since it fires the listener, which opens the
		// root's screen at once.
		tree.setSelectionRow(0);
	}

	/** Opens the screen of node in the right pane. */
	void showScreen(MyTreeNode node) {
		if (node == null) {
			return;
		}
		try {
			// A new screen is built on every selection, so the class needs a no-argument
			// constructor; a missing class ends in IllegalStateException on the event thread.
			AdminActionInterface action = (AdminActionInterface) Class.forName("Admin.AdminActions." + node.getActionClassName()).getDeclaredConstructor().newInstance();
			// setAll takes the port before the server.
			action.setAll(node, port, server, login, pass, cavalier, statusBar);
			action.createPanel();
			// Setting the right component can move the divider, so its place is read before and
			// set again after.
			int divider = splitPane.getDividerLocation();
			splitPane.setRightComponent(action.getPanel());
			splitPane.setDividerLocation(divider);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// After the selection event: the tree's UI is renewed by repaint.
		SwingUtilities.invokeLater(this::repaint);
	}

	/**
	 * The screens repaint the window after changing the tree's nodes or their own widgets: the
	 * tree reads its nodes again and the changed widgets are laid out.
	 */
	public void repaint() {
		// Null while the frame is still being built.
		if (tree != null) {
			tree.updateUI();
		}
		validate();
		super.repaint();
	}

	public static void main(String[] args) throws Exception {
		ParserSpadMSG ini = SpadUtils.getIni();
		String port = ini.getXPathText("port"), login = ini.getXPathText("login"), pass = ini.getXPathText("pass");
		// With invokeAndWait, main returns only once the window is showing; with no argument the
		// server is localhost.
		SwingUtilities.invokeAndWait(() -> new AdminConsole(args.length > 0 ? args[0] : "localhost", port, login, pass).setVisible(true));
	}
}

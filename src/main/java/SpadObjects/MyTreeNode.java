package SpadObjects;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the console's tree: the name it shows, a code, and the admin screen class that
 * opens when it is selected.
 */
public class MyTreeNode extends DefaultMutableTreeNode {

	String code;
	String actionClassName;
	String data;

	public MyTreeNode(String name, String code, String actionClassName, boolean allowsChildren) {
		super(name, allowsChildren);
		this.code = code;
		this.actionClassName = actionClassName;
	}

	/**
	 * The name is the user object the JTree shows; after setName, the console's repaint makes the
	 * tree read it again.
	 */
	public String getName() {
		return (String) getUserObject();
	}

	public void setName(String name) {
		setUserObject(name);
	}

	public String getCode() {
		return code;
	}

	/** Simple name of the class of Admin.AdminActions shown for this node. */
	public String getActionClassName() {
		return actionClassName;
	}

	public void setData(String data) {
		this.data = data;
	}
}

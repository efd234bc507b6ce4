/*
 * Contract for an admin screen: the caller hands over the tree node, port, server, credentials,
 * icon and status bar, has the panel built, then fetches it.
 */
package Admin.AdminActions;

import SpadObjects.MyTreeNode;
import SpadObjects.SpadStatusBar;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public interface AdminActionInterface {
    public void createPanel();
    public JComponent getPanel();
    public void setRoot(MyTreeNode root);
    public void setPort (String portText);
    public void setAll (MyTreeNode root, String portText, String server, String adminLogin, String adminPass, ImageIcon cavalier, SpadStatusBar status);    
}

package Admin.AdminActions;

import SpadObjects.MyTreeNode;
import SpadObjects.SpadStatusBar;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Fallback admin view that shows only the image passed to setAll. It uses the same shared static
 * fields as the other actions.
 */
public class DefaultAdminAction implements AdminActionInterface{

	static MyTreeNode thisNode;
	static int port;
	static String server;
	static String adminLogin;
	static String adminPass;
	static ImageIcon cavalier = null;
	static SpadStatusBar statusBar;
	static JPanel contentPane;

	public  void setRoot(MyTreeNode root){
		thisNode = root;

	}
    public void setPort (String p){
    		port = Integer.parseInt(p);
    }
    public void setAll(MyTreeNode root, String p,String s, String l,String pass,ImageIcon da, SpadStatusBar sb){
    	thisNode = root;//XML
    	port = Integer.parseInt(p);//XML
    	server = s;//XML
    	adminLogin = l;//XML
    	adminPass = pass;//XML
    	cavalier = da;// parametre
    	statusBar = sb;//pour que les affichages concernants le serveur y soit passés
    }
    /**
     * Get the view to insert in the main content pane.<br>
     */
    public JComponent getPanel() {
		// Returns null until createPanel has run.
		return contentPane;
	}



    /**
     Creation du cadre pour le DefaultAdminAction
     */
    public void createPanel(){
    	// cavalier is read here, so setAll must come before createPanel for the image to show.
    	contentPane = new JPanel();
		contentPane.setBackground(Color.white);
		contentPane.add(new JLabel(cavalier));
    }


}

package Admin.AdminActions;

import SpadObjects.MyTableModel;
import SpadObjects.MyTreeNode;
import SpadObjects.SpadStatusBar;

import SpadTools.SpadUtils;

import XMLTools.ParserSpadMSG;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * <p>
 * Title : ProfileList
 * </p>
 * <p>
 * Description : panel to display the list that matches active login (names of
 * clients sessions) with the initialisation file (profile) name
 * </p>
 */

public class ProfileList implements AdminActionInterface {
	
	/**
	 * All state is static, so every ProfileList instance shares one node, one connection setting
	 * and one set of widgets; the last setAll or createPanel call wins for all of them.
	 */
	static MyTreeNode thisNode;
	static int port;
	static String server;
	static String adminLogin;
	static String adminPass;
	static ImageIcon cavalier = null;
	static SpadStatusBar statusBar;
	
	static JPanel contentPane;
	static JPanel centerPane;
	
	static JScrollPane scroll;
	static JTable table;
	static JTextField profileDirField;
	
	static JLabel infoLabel1;
	static JLabel infoLabel2;
	static JButton buttonSaveList;
	static JButton buttonNewProfile;
	static JButton selectAllButton;
	static JTextField resultField;
	
	static String recentPath;
	
/** empty constructor */
	public ProfileList() {
	}
	
/** Sets the MyTreeNode that has all the information to construct the other nodes.*/
	
	public void setRoot(MyTreeNode node) {
		thisNode = node;
	}
	
/** Sets the port for connecting to an spadServer application */
	
	public void setPort(String port) {
		// Throws NumberFormatException on a null or non-numeric port; the previous port is then
		// kept.
		this.port = Integer.parseInt(port);
	}
	
/** Sets all the necessary information (i.e. server, port, session-names  ...) */
	
	public void setAll(MyTreeNode node, String port, String server,
	                   String adminLogin, String adminPass, ImageIcon cavalier,
	                   SpadStatusBar statusBar) {
		this.thisNode = node;
		this.port = Integer.parseInt(port);
		this.server = server;
		this.adminLogin = adminLogin;
		this.adminPass = adminPass;
		this.cavalier = cavalier;
		this.statusBar = statusBar;
	}
	
/** return the display panel */
	
	public JComponent getPanel() {
		// Every call fetches the list from the server again and rebuilds the child nodes, so
		// createPanel must already have run or the widget fields are null.
		resultField.setText("");
		table.setModel(getModel());
		// Must follow setModel, because the child nodes are built from the rows of the freshly
		// loaded table.
		updateProfileNodes();
		return contentPane;
	}
	
/** create the display panel */
	
	public void createPanel() {
		// Read here but not used again in this class.
		recentPath = SpadUtils.getProfileDirectory();
		
		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setLayout(new BorderLayout(5, 10));
		centerPane = new JPanel();
		centerPane.setBackground(Color.WHITE);
		centerPane.setLayout(new BorderLayout(5, 10));
		Box selectBox = new Box(BoxLayout.X_AXIS);
		selectAllButton = new JButton(SpadUtils.getLang("all/none"));
		selectBox.add(Box.createGlue());
		selectBox.add(selectAllButton);
		selectBox.add(Box.createHorizontalStrut(10));
		
 		Box infoBox = new Box(BoxLayout.Y_AXIS);
 		infoLabel1 = new JLabel(SpadUtils.getLang("ProfileListInfo1"));
		infoLabel2 = new JLabel("  ");
		infoBox.add(Box.createHorizontalGlue());
 		infoBox.add(infoLabel1);
 		infoBox.add(infoLabel2);
		infoBox.add(selectBox);
 		infoBox.add(Box.createHorizontalGlue());
		
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonNewProfile = new JButton(SpadUtils.getLang("newProfile"));
		buttonSaveList = new JButton(SpadUtils.getLang("save"));
		buttonBox.add(Box.createGlue());
		buttonBox.add(buttonNewProfile);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(buttonSaveList);
		buttonBox.add(Box.createGlue());
		
		Box resultBox = new Box(BoxLayout.X_AXIS);
		JLabel resultLabel = new JLabel(SpadUtils.getLang("result")+" : ");
		resultField = new JTextField(" ");
		resultBox.add(Box.createHorizontalStrut(5));
		resultBox.add(resultLabel);
		resultBox.add(resultField);
		
// Создадим пустую таблицу
		String columnNames[] = {SpadUtils.getLang("clientName"),SpadUtils.getLang("fileName"),SpadUtils.getLang("activate?")};
		// A null data array gives an empty table until getPanel loads real rows.
		table = new JTable(new MyTableModel(null,columnNames));
		table.setRowHeight(30);
// Включим таблицу в scroll pane
		scroll = new JScrollPane(table);
		scroll.getViewport().setBackground(Color.WHITE);
// Установим scroll pane в центр панели
		centerPane.add(buttonBox,BorderLayout.SOUTH);
		centerPane.add(scroll,BorderLayout.CENTER);
		contentPane.add(infoBox,BorderLayout.NORTH);
		contentPane.add(centerPane,BorderLayout.CENTER);
		contentPane.add(resultBox,BorderLayout.SOUTH);
		contentPane.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
		contentPane.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
		contentPane.setPreferredSize(new Dimension(150, 170));
		
// Действия с элементами управления
		buttonNewProfile.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								buttonNewProfile_actionPerformed();
							}
						}
				);
		buttonSaveList.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								buttonSaveList_actionPerformed();
							}
						}
				);
		
		selectAllButton.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								selectAllButton_actionPerformed();
							}
						}
				);
	}
	
// Активирование и дезактивирование всех клиентов (профилей)
	
public void selectAllButton_actionPerformed() {
		// Ticks every row, or clears them all when every row is already ticked. While the server
		// runs the model has no column 2, and getModel disables this button.
		boolean allTicked = true;
		for(int i=0;i<table.getRowCount();i++) {
			allTicked = allTicked && (Boolean)table.getValueAt(i,2);
		}
		for(int i=0;i<table.getRowCount();i++) {
			if (allTicked) {
				table.setValueAt(new Boolean(false),i,2);
			} else {
				table.setValueAt(new Boolean(true),i,2);
			}
		}
	}
	
/**	метод обработки события- нажатие на кнопки "новый profile" - добавлен новый дочерний узел
 добавление нового профайла */
	
	public void buttonNewProfile_actionPerformed() {
		contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Code is the parent code plus "0", which never matches the "1".."n" codes given by
		// updateProfileNodes. A second click adds another node with the same code.
		MyTreeNode newNode = new MyTreeNode(SpadUtils.getLang("newProfile"),thisNode.getCode()+"0","ModifProfile",true);
		newNode.setData(SpadUtils.getProfileDirectory());
		// Inserted at index 0, so the new profile appears above the existing ones.
		thisNode.insert(newNode,0);
		contentPane.getTopLevelAncestor().repaint();
		contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
//обновление списка профилей
	
	public void updateProfileNodes() {
		// Drops every child, including any unsaved new-profile node, before rebuilding from the
		// table.
		thisNode.removeAllChildren();
		for(int i=0;i<table.getRowCount();i++) {
			// Child codes are 1-based: row 0 gets the parent code plus "1", row 4 gets the parent
			// code plus "5".
			MyTreeNode newNode = new MyTreeNode((String)table.getValueAt(i,0),thisNode.getCode()+String.valueOf(i+1),"ModifProfile",true);
			newNode.setData(SpadUtils.getProfileDirectory());
			thisNode.add(newNode);
		}
	}
	
/**	метод обработки события- нажатие на кнопки "save list"
 сохраняем profileList*/
	
	public void buttonSaveList_actionPerformed() {
		contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String profileList = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";
		profileList += "<profileList>";
		for(int i=0;i<table.getRowCount();i++) {
			// Only checked rows are sent; with none checked the server receives an empty
			// profileList element.
			if ((Boolean)table.getValueAt(i,2)) {
				profileList += "<fileName>"+ConfigGal.commentCdata((String)table.getValueAt(i,1))+"</fileName>";
			}
		}
		profileList += "</profileList>";
		try {
			// The list is embedded as an XML comment, so its file names go through commentCdata.
			String request = createSaveProfileList(adminLogin, adminPass,profileList);
			String response = SpadUtils.converse(server, port, request);
			ParserSpadMSG parser = new ParserSpadMSG(response);
			statusBar.setRunning(parser.getXPathText("running"));
			resultField.setText(parser.getStatus()+"  ["+parser.getStatusNum()+"]");
		} catch (Exception ex){
			resultField.setText(SpadUtils.getLang("FileNotSaved")+" : "+ ex );
		}
		contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
/** create table model */
	
	public MyTableModel getModel() {
		String columnNames[] = {SpadUtils.getLang("clientName"),SpadUtils.getLang("fileName"),SpadUtils.getLang("activate?")};
		try {
			String msg = SpadUtils.createXAction(adminLogin, adminPass,"ListProfile");
			String response = SpadUtils.converse(server, port, msg);
			ParserSpadMSG parser = new ParserSpadMSG(response);
			statusBar.setRunning(parser.getXPathText("running"));
			// While the server is running, the list is shown read-only in two columns with no
			// activate column, and saving and adding are disabled.
			if (parser.getXPathText("running").equalsIgnoreCase("yes")) {
				String columnNames1[] = {SpadUtils.getLang("clientName"),SpadUtils.getLang("fileName")};
				infoLabel1.setText(SpadUtils.getLang("ProfileListInfo1Run"));
				infoLabel2.setText(SpadUtils.getLang("ProfileListInfo2Run"));
				buttonSaveList.setEnabled(false);
				buttonNewProfile.setEnabled(false);
				selectAllButton.setEnabled(false);
				Object[][] argAndValue = parser.getArgAndValue("//profileList/profile");
				resultField.setText(SpadUtils.getLang("ProfileListReceived"));
				return new MyTableModel(argAndValue,columnNames1);
			} else {
				infoLabel1.setText(SpadUtils.getLang("ProfileListInfo1"));
				infoLabel2.setText(" ");
				buttonSaveList.setEnabled(true);
				buttonNewProfile.setEnabled(true);
				selectAllButton.setEnabled(true);
				Object[][] argAndValue = parser.getArgAndValue("//profileList/profile");
				// Each server row is widened to three columns; the activate flag always starts
				// unchecked, so saving without ticking any box sends an empty list.
				Object[][] argAndValueNew = new Object[argAndValue.length][3];
				for(int i=0;i<argAndValue.length;i++) {
					argAndValueNew[i][0] = argAndValue[i][0];
					argAndValueNew[i][1] = argAndValue[i][1];
					argAndValueNew[i][2]= new Boolean(false);
				}
				resultField.setText(SpadUtils.getLang("ProfileListReceived"));
				return new MyTableModel(argAndValueNew,columnNames);
			}
		} catch (Exception ex){
			resultField.setText(SpadUtils.getLang("ProfileListNotReceived")+" : "+ ex );
			// On any failure the table is emptied, and the buttons keep their previous enabled
			// state.
			return new MyTableModel(null,columnNames);
		}
	}
	
/**
 Create a message to save initialisation files given in List (profileList)
 @param login     administrator login
 @param password  administrator password
 @param profileList  profile list in xml format
 @return      message in xml format
 */
	
	protected  String createSaveProfileList(String login, String password, String profileList)  {
		String xmlMsg = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";
		xmlMsg += "<spadMSG versionProtocole=\"1.0\">";
		xmlMsg += "<user>";
		// A null login or password leaves its element out instead of sending an empty one.
		if (login!=null)
			xmlMsg += "<login><![CDATA["+login+"]]></login>";
		if (password!=null)
			xmlMsg += "<password><![CDATA["+password+"]]></password>";
		xmlMsg += "</user>";
		if (profileList!=null)
			xmlMsg += "<fileContent><!--"+profileList+"--></fileContent>";
		xmlMsg += "<action>SaveProfileList</action>";
		xmlMsg += "</spadMSG>";
		return xmlMsg;
	}
	
}

/*
 * Lets an administrator upload a licence file to the server and view the current licence's
 * details. createPanel builds a split pane with two buttons above an HTML pane, plus a result
 * field at the bottom. sendLicence reads a chosen file and sends it in the message built by
 * createNewLicenceFileMsg, while buttonDecode_actionPerformed sends a getLicenceInfo action and
 * shows the reply as an HTML list. Every exchange goes through SpadUtils.converse to the server
 * and port given in setAll, and each reply's running flag updates the status bar. All state is
 * static, so setAll and createPanel must run before getPanel or any button is used.
 */
package Admin.AdminActions;

import SpadObjects.MyTreeNode;
import SpadObjects.SpadStatusBar;

import SpadTools.SpadUtils;

import XMLTools.ParserSpadMSG;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * <p>
 * Title : ServeurLicence
 * </p>
 * <p>
 * Description : panel for administrate licences : view, connect
 * </p>
 */


public class ServeurLicence implements AdminActionInterface {
	
	/**
	 * These fields are static, so every ServeurLicence instance shares one connection setting and
	 * one set of widgets, and a setAll call on any instance changes what all of them send.
	 */
	static MyTreeNode thisNode;
	static int port;
	static String server;
	static String adminLogin;
	static String adminPass;
	static ImageIcon cavalier = null;
	static SpadStatusBar       statusBar;
	
	static JPanel contentPane;
	static JPanel panel1;
	static JSplitPane splitPane;
	static JEditorPane xmlArea;
	static JTextField fileField;
	static JTextField resultField;
	static JComboBox licenceBox;
	static JButton buttonDecode;
	static JButton buttonFile;
	static Hashtable table;
	static String recentPath;
	
	/** пустой конструктор */
	public ServeurLicence() {
	}
	
	/** задание node */
	
	public void setRoot(MyTreeNode node) {
		thisNode = node;
	}
	
	/** задание порта */
	
	public void setPort(String port) {
		// Integer.parseInt throws NumberFormatException for a non-numeric string, and the previous
		// port is then kept.
		this.port = Integer.parseInt(port);
	}
	
	/** задание всех начальных данных */
	
	public void setAll(MyTreeNode node,String port,String server,String adminLogin, String adminPass,ImageIcon cavalier,SpadStatusBar statusBar) {
		this.thisNode = node;
		this.port = Integer.parseInt(port);
		this.server = server;
		this.adminLogin = adminLogin;
		this.adminPass = adminPass;
		this.cavalier = cavalier;
		this.statusBar = statusBar;
	}
	
	/** метод, возвращающий контентную панель */
	
	public  JComponent getPanel() {
		// Clears the previous outcome each time the panel is shown; resultField exists only after
		// createPanel, so calling this first throws NullPointerException.
		resultField.setText("");
		return contentPane;
	}
	
	/** создаем панель */
	public void  createPanel() {
		recentPath = SpadUtils.getServerDirectory();
		table = new Hashtable();
		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.setBackground(Color.white);
		Box bottomBox = new Box(BoxLayout.X_AXIS);
		JLabel resultLabel = new JLabel(SpadUtils.getLang("result")+" : ");
		resultField = new JTextField();
		bottomBox.add(resultLabel);
		bottomBox.add(resultField);
		panel1 = new JPanel();
		// Zero rows with one column lets the grid grow one row per added component, each the same
		// height, so the struts take as much room as the labelled boxes.
		panel1.setLayout(new GridLayout(0, 1));
		panel1.setBackground(Color.white);
		Box licenceFileBox = new Box(BoxLayout.X_AXIS);
		JLabel licenceFileLabel = new JLabel(SpadUtils.getLang("ServeurLicenceInfo1"));
		licenceFileBox.add(Box.createGlue());
		licenceFileBox.add(licenceFileLabel);
		licenceFileBox.add(Box.createGlue());
		Box fileBox = new Box(BoxLayout.X_AXIS);
		JLabel fileLabel = new JLabel(" ");
		fileBox.add(Box.createGlue());
		fileBox.add(fileLabel);
		fileBox.add(Box.createGlue());
		Box button1Box = new Box(BoxLayout.X_AXIS);
		buttonFile = new JButton(SpadUtils.getLang("ActivateNewLicence"));
		button1Box.add(Box.createGlue());
		button1Box.add(buttonFile);
		button1Box.add(Box.createGlue());
		Box button2Box = new Box(BoxLayout.X_AXIS);
		buttonDecode = new JButton(SpadUtils.getLang("SeeLicence"));
		button2Box.add(Box.createGlue());
		button2Box.add(buttonDecode);
		button2Box.add(Box.createGlue());
		panel1.add(Box.createVerticalStrut(5));
		panel1.add(licenceFileBox);
		panel1.add(Box.createVerticalStrut(5));
		panel1.add(fileBox);
		panel1.add(Box.createVerticalStrut(10));
		panel1.add(button1Box);
		panel1.add(Box.createVerticalStrut(10));
		panel1.add(button2Box);
		panel1.add(Box.createVerticalStrut(5));
		panel1.add(Box.createGlue());
		xmlArea = new JEditorPane("text/html","<html> <body> <i>"+SpadUtils.getLang("ServeurLicenceInfoHTML")+"</i></body></html>");
		// The button panel sits on top and the HTML pane below; a divider at 200 pixels fixes the
		// top part's initial height.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,panel1,xmlArea);
		splitPane.setDividerLocation(200);
		contentPane.add(bottomBox,BorderLayout.SOUTH);
		contentPane.add(splitPane,BorderLayout.CENTER);
		contentPane.setPreferredSize(new Dimension(150, 170));
// Действия с элементами управления
		buttonFile.addActionListener(new
						ActionListener() {
							public void actionPerformed(ActionEvent e) {
								sendLicence();
							}
						});
		buttonDecode.addActionListener(new
						ActionListener() {
							public void actionPerformed(ActionEvent e) {
								buttonDecode_actionPerformed();
							}
						});
	}
	
/**	метод обработки события- нажатие на кнопки "file..." - отсылка файла с лицензией */
	
	public void sendLicence() {
		String requestMsg = "";
		JFileChooser fileDialog = new JFileChooser();
		int status = fileDialog.showDialog(contentPane,SpadUtils.getLang("select"));
		// Cancelling or closing the dialog skips the request entirely, so nothing is sent and the
		// result field is left unchanged.
		if (status == JFileChooser.APPROVE_OPTION)
		{
			String licenceFile = fileDialog.getSelectedFile().getPath();
			try {
				contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				String s = "";
				DataInputStream in = new DataInputStream(new FileInputStream(licenceFile));
				// readUTF expects a two-byte length followed by modified UTF-8 text, so only files
				// written in that form (at most 65535 encoded bytes) are read; any other file
				// throws here and the error goes to the result field.
				String licenceDoc = in.readUTF();
				in.close();
				String res = "erreur";
				
				String mesaj = createNewLicenceFileMsg(adminLogin, adminPass,licenceDoc);
				requestMsg = SpadUtils.converse(server, port, mesaj);
				ParserSpadMSG parser = new ParserSpadMSG(requestMsg);
				statusBar.setRunning(parser.getXPathText("running"));
				// Formats the reply as status text and number in brackets, for example status "X"
				// with number 3 gives "X  [3]".
				requestMsg = parser.getStatus()+"  ["+parser.getStatusNum()+"]";
				resultField.setText(requestMsg);
				
			} catch (Exception ex){
				// File, network and parsing failures all land here; the wait cursor is reset after
				// the try either way.
				resultField.setText(SpadUtils.getLang("error")+" : "+ex);
			}
			contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else {
			fileDialog.disable();
		}
	}
	
/**	метод обработки события- нажатие на кнопки "decode licence" -  посылаем запрос на лицензию */
	
	public void buttonDecode_actionPerformed() {
		String htmlLicence = "";
		contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String res = "erreur";
		try {
			String msg = SpadUtils.createXAction(adminLogin, adminPass,"getLicenceInfo");
			String requestMsg = SpadUtils.converse(server, port, msg);
			ParserSpadMSG parser = new ParserSpadMSG(requestMsg);
			// Copies the reply's running flag to the status bar so it follows the server's state
			// after each request.
			statusBar.setRunning(parser.getXPathText("running"));
			requestMsg = parser.getStatus()+"  ["+(parser.getStatusNum())+"]";
			resultField.setText(requestMsg);
			htmlLicence = "<html> <body> <ul> ";
			// Each list item reads one element under licence in the reply: value, creation date,
			// expiry date and maximum session count.
			htmlLicence += " <li><i> licence <i><b><font color=\"#0000FF\">"+(parser.getXPathText("licence/value"))+"</font></b></li>";
			htmlLicence += " <li><i> date de création <i><b><font color=\"#0000FF\">"+(parser.getXPathText("licence/dateCreate"))+"</font></b></li> ";
			htmlLicence += " <li><i> date d'expiration <i><b><font color=\"#0000FF\">"+(parser.getXPathText("licence/dateExp"))+"</font></b></li> ";
			htmlLicence += " <li><i> nombre de sessions <i><b><font color=\"#0000FF\">"+(parser.getXPathText("licence/maxSession"))+"</font></b></li> ";
			htmlLicence += " </ul> </body> </html>";
			xmlArea.setText(htmlLicence);
		} catch (TransformerException ex){
			htmlLicence = "<html> <body> <i> "+SpadUtils.getLang("LicenceParsingError")+" </i></body></html>";
			xmlArea.setText(htmlLicence);
		} catch (SAXException ex){
			htmlLicence = "<html> <body> <i> "+SpadUtils.getLang("LicenceParsingError")+" </i></body></html>";
			xmlArea.setText(htmlLicence);
		} catch (ParserConfigurationException ex){
			htmlLicence = "<html> <body> <i> "+SpadUtils.getLang("LicenceParsingError")+" </i></body></html>";
			xmlArea.setText(htmlLicence);
		} catch (IOException ex){
			htmlLicence = "<html> <body> <i> "+SpadUtils.getLang("IOException")+" </i></body></html>";
			xmlArea.setText(htmlLicence);
		} catch (Exception ex){
			htmlLicence = "<html> <body> <i> "+SpadUtils.getLang("Exception")+" </i></body></html>";
			xmlArea.setText(htmlLicence);
		}
		contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
/**
 Create a message to add new licence file
 @param login     administrator login
 @param password  administrator password
 @param licenceFile  licence file content as a string
 @return      message in xml format
 */
	
	protected  String createNewLicenceFileMsg(String login, String password, String licenceFile)  {
		String xmlMsg = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";
		xmlMsg += "<spadMSG versionProtocole=\"1.0\">";
		xmlMsg += "<user>";
		if (login!=null)
			xmlMsg += "<login><![CDATA["+login+"]]></login>";
		if (password!=null)
			xmlMsg += "<password><![CDATA["+password+"]]></password>";
		xmlMsg += "</user>";
		// The data directory string is joined directly to licenceCOD with no separator added, so
		// the server path is exactly that concatenation.
		xmlMsg += "<newFilePath><![CDATA[" + SpadUtils.getDataDirectory()+"licenceCOD]]></newFilePath>";
		xmlMsg += "<action>CreateNewLicenceFile</action>";
		if (licenceFile!=null)
			xmlMsg += "<licenceDoc><![CDATA["+licenceFile+"]]></licenceDoc>";
		xmlMsg += "</spadMSG>";
		return xmlMsg;
	}
	
}

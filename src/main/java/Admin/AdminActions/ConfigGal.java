/*
 * Builds a Swing form of general server settings, fills it from a GetServerInfo exchange with the
 * server, and on save checks the fields, writes two XML documents and sends each to the server
 * inside a file-creation message. The state lives in static fields, so every instance shares one
 * form and one connection setting. setAll must come before createPanel, because the icon, server,
 * port and credentials are read while the form is built and first loaded. createPanel must come
 * before getPanel, which writes to the result field that createPanel creates.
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
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;

public class ConfigGal implements AdminActionInterface {

  static MyTreeNode thisNode;
  /**
   * Parsed from text in setPort and setAll; non-numeric text throws NumberFormatException out of
   * those calls.
   */
  static int port;
  static String server;
  static String adminLogin;
  static String adminPass;
  /**
   * Read only while createPanel builds the labels, so an icon passed to setAll after createPanel
   * is not shown; null gives labels with no icon.
   */
  static ImageIcon cavalier=null;
  static SpadStatusBar statusBar;

  static JPanel contentPane;
  static JPanel panel1;  
  static JPanel panelImage;  
  static JLabel labelImage;  
  static JTextField serverNameField;
  static JTextField delayField;
  static JTextField portField;
  static JTextField licenceField;
  static JTextField loginField;
  static JPasswordField passField;
  static JTextField langageField;
  static JTextField consolePortField;
  static JButton buttonSave;
  static JTextField resultField;
  /**
   * Set to the data directory in createPanel and to the config file path by each save that passes
   * the checks; no code in this class reads it.
   */
  static String recentPath;
  public ConfigGal() {
  }
  
  public void setRoot(MyTreeNode root){
      thisNode=root;
  }

  public void setPort (String portText){
        port=Integer.parseInt(portText);
  }
  
  /**
   * The node is stored before the port is parsed, so bad port text leaves the new node in place
   * and server, credentials, icon and status bar unchanged.
   */
  public void setAll (MyTreeNode root, String portText, String server, String adminLogin, String adminPass, ImageIcon cav, SpadStatusBar stat){
        thisNode=root;
        port=Integer.parseInt(portText);
        // "this." writes the static field, so the value is shared by every instance.
        this.server=server;
        this.adminLogin=adminLogin;
        this.adminPass=adminPass;
        this.cavalier=cav;
        this.statusBar=stat;

  }
    
  /**
   * Reloading from the server on each display overwrites any unsaved edits in the form with the
   * server's values.
   */
  public JComponent getPanel() {
    resultField.setText("");
    updateServerInfo();
    
    return contentPane;
  }  
  
  /**
   * Builds the widget tree, loads the current values from the server, then attaches the save
   * handler.
   */
  public void createPanel(){

    recentPath = SpadUtils.getDataDirectory();
    
    contentPane = new JPanel();
    contentPane.setBackground(Color.WHITE);
    contentPane.setLayout(new BorderLayout());
    contentPane.add(new JLabel(cavalier));
    
    
    Box boxResult = new Box(BoxLayout.X_AXIS);

    // resultField shows the outcome of the latest load or save; getPanel, updateServerInfo and the
    // save handler all write to it.
    JLabel resultLabel = new JLabel(SpadUtils.getLang("result")+" :");
    
    resultField = new JTextField();
    boxResult.add(resultLabel);
    boxResult.add(resultField);  
    
    contentPane.add(boxResult, BorderLayout.SOUTH);    
    
    
    panel1 = new JPanel();
    panel1.setBackground(Color.WHITE);
    // GridLayout with zero rows and one column gives one column and any number of rows, all the
    // same height, so each strut row is as tall as a field row.
    panel1.setLayout(new GridLayout(0, 1));
    panel1.setOpaque(false);
    
    // Box Nom parametre
    Box boxTitre = new Box(BoxLayout.X_AXIS);  
    JLabel labelTitre = new JLabel(SpadUtils.getLang("generalParameters"));
    labelTitre.setFont(new Font( null, Font.BOLD, 12 ));
    boxTitre.add( Box.createHorizontalStrut( 5 ) );
    boxTitre.add(labelTitre);
    boxTitre.add(Box.createGlue());    
    
    // Box serverName
    Box boxServerName = new Box(BoxLayout.X_AXIS);    
    JLabel labelServerName = new JLabel(SpadUtils.getLang("serverName"));    
    // Defaults such as "myServerName", "1111", "5" and "999" stay only until the server answers
    // with one of the two status numbers updateServerInfo accepts.
    serverNameField = new JTextField("myServerName",12);
    // Caps the height at 20 pixels so the field does not stretch to the grid row; the glue on the
    // left pushes label and field to the right edge.
    serverNameField.setMaximumSize(new Dimension(0,20));    
    boxServerName.add(Box.createGlue());
    boxServerName.add(labelServerName);
    boxServerName.add( Box.createHorizontalStrut( 20 ) );
    boxServerName.add(serverNameField);  
    boxServerName.add( Box.createHorizontalStrut( 20 ) );
    
    // Box Login
    Box boxLogin = new Box(BoxLayout.X_AXIS);
    JLabel labelLogin = new JLabel(SpadUtils.getLang("adminLogin"));
    loginField = new JTextField(12);
    loginField.setMaximumSize(new Dimension(0,20));
    boxLogin.add(Box.createGlue());
    boxLogin.add(labelLogin);  
    boxLogin.add( Box.createHorizontalStrut( 20 ) );
    boxLogin.add(loginField);  
    boxLogin.add( Box.createHorizontalStrut( 20 ) );
    
    // Box Passwd
    Box boxPass = new Box(BoxLayout.X_AXIS);
    JLabel labelPassword = new JLabel(SpadUtils.getLang("adminPass"));
    passField = new JPasswordField(12);
    passField.setMaximumSize(new Dimension(0,20));
    boxPass.add(Box.createGlue());
    boxPass.add(labelPassword);  
    boxPass.add( Box.createHorizontalStrut( 20 ) );
    boxPass.add(passField);  
    boxPass.add( Box.createHorizontalStrut( 20 ) );
    
    // Box Port
    Box boxPort = new Box(BoxLayout.X_AXIS);
    JLabel labelPort = new JLabel(SpadUtils.getLang("port"));
    portField = new JTextField("1111",12);
    portField.setMaximumSize(new Dimension(0,20));
    boxPort.add(Box.createGlue());
    boxPort.add(labelPort);  
    boxPort.add( Box.createHorizontalStrut( 20 ) );
    boxPort.add(portField);    
    boxPort.add( Box.createHorizontalStrut( 20 ) );


    // Box délai
    Box boxDelay = new Box(BoxLayout.X_AXIS);
    JLabel labelDelay = new JLabel(SpadUtils.getLang("timeOut"));
    delayField = new JTextField("5",5);    
    JLabel labelDelay2 = new JLabel("("+SpadUtils.getLang("inSeconds")+")");    
    delayField.setMaximumSize(new Dimension(0,20));        
    boxDelay.add(Box.createGlue());
    boxDelay.add(labelDelay);  
    boxDelay.add( Box.createHorizontalStrut( 20 ) );
    boxDelay.add(delayField); 
    boxDelay.add( Box.createHorizontalStrut( 5 ) );
    boxDelay.add(labelDelay2);    
    boxDelay.add( Box.createHorizontalStrut( 20 ) );
    
    // Box licence
    Box boxLicence = new Box(BoxLayout.X_AXIS);
    JLabel labelLicence = new JLabel(SpadUtils.getLang("licence"));
    licenceField = new JTextField("",12);
    licenceField.setMaximumSize(new Dimension(0,20));    
    boxLicence.add(Box.createGlue());
    boxLicence.add(labelLicence);  
    boxLicence.add( Box.createHorizontalStrut( 20 ) );
    boxLicence.add(licenceField);    
    boxLicence.add( Box.createHorizontalStrut( 20 ) );
    
    // Box port console
    Box boxConsole = new Box(BoxLayout.X_AXIS);
    JLabel labelConsole = new JLabel(SpadUtils.getLang("consolePort"));
    consolePortField = new JTextField("999",12);    
    consolePortField.setMaximumSize(new Dimension(0,20));    
    boxConsole.add(Box.createGlue());
    boxConsole.add(labelConsole);
    boxConsole.add( Box.createHorizontalStrut( 20 ) );
    boxConsole.add(consolePortField);    
    boxConsole.add( Box.createHorizontalStrut( 20 ) );
    
    // Box Langage
    Box boxLangage = new Box(BoxLayout.X_AXIS);
    JLabel labelLangage = new JLabel(SpadUtils.getLang("langage"));
    langageField = new JTextField("",12);
    langageField.setMaximumSize(new Dimension(0,20));    
    boxLangage.add(Box.createGlue());
    boxLangage.add(labelLangage);  
    boxLangage.add( Box.createHorizontalStrut( 20 ) );
    boxLangage.add(langageField);    
    boxLangage.add( Box.createHorizontalStrut( 20 ) );    
    
    // Box boutons
    Box boxButton = new Box(BoxLayout.X_AXIS);
    buttonSave = new JButton(SpadUtils.getLang("save"));    
    boxButton.add(Box.createGlue());    
    boxButton.add(buttonSave);
    boxButton.add( Box.createHorizontalStrut( 20 ) );
    
    
    // Mise en place dans le panneau
    panel1.add(Box.createVerticalStrut(10) );
    panel1.add(boxTitre);
    panel1.add(Box.createVerticalStrut(10) );
    panel1.add(boxServerName);
    
    panel1.add(Box.createVerticalStrut(10) );
    panel1.add(boxPort);

    panel1.add(Box.createVerticalStrut(10) );
    
    panel1.add(boxDelay);
    panel1.add(Box.createVerticalStrut(10) );
    panel1.add(boxLicence);
    
    panel1.add(Box.createVerticalStrut(10) );
    panel1.add(boxLogin);
    
    panel1.add(Box.createVerticalStrut(10) );
    panel1.add(boxPass);
    
    panel1.add(Box.createVerticalStrut(10) );
    panel1.add(boxConsole);
    
    panel1.add(Box.createVerticalStrut(10) );
    panel1.add(boxLangage);
    
    panel1.add(Box.createVerticalStrut(15) );
    panel1.add(boxButton);
    panel1.add(Box.createVerticalStrut(5) );
    
    Box boxImage = new Box(BoxLayout.X_AXIS);
    labelImage = new JLabel();
    labelImage.setIcon(cavalier);
    labelImage.setOpaque(false);
    boxImage.add(Box.createGlue());
    boxImage.add(labelImage);
    boxImage.add(Box.createGlue());
    
    // Mise en place de l'écran
    panelImage = new JPanel();
    panelImage.setBackground(Color.WHITE);
    // OverlayLayout stacks the two children in one area; panel1 is added first and is not opaque,
    // so the icon shows through behind the fields.
    panelImage.setLayout(new OverlayLayout(panelImage));
    panelImage.add(panel1);  
    panel1.setOpaque(false);   
    panelImage.add(boxImage);
    contentPane.add(panelImage, BorderLayout.CENTER);
    

    contentPane.setPreferredSize(new Dimension(150, 170));


    // Récupération des paramètres du serveur
    updateServerInfo();
    
    // Action du bouton
    buttonSave.addActionListener( new ActionListener()
    {
      // Runs on the Swing event thread, so the window stops responding until both network
      // exchanges of the save return.
      public void actionPerformed(ActionEvent e) 
      {
        buttonSave_actionPerformed();
      }
    });  
    
  }
  
  /**
   * Reads every field, checks them in a fixed order and stops at the first failure, then builds
   * the server config and manager ini documents, sends both and shows both statuses; every return
   * path sets the cursor back to default.
   */
  public void buttonSave_actionPerformed() {
    
    contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    int intPort=0;
    
    String sServerName=serverNameField.getText();
    String sTimeOut=delayField.getText();
    String sLogin=loginField.getText();
    String sPassword=new String(passField.getPassword());
    String sPort=portField.getText();
    String sConsolePort=consolePortField.getText();
    String sLicence=licenceField.getText();
    String sLangage=langageField.getText();
    
    // Bonne présence et format des paramètres
    if (sServerName.length()==0){
      resultField.setText(SpadUtils.getLang("errorCheckServerName"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    if (sTimeOut.length()==0){
      resultField.setText(SpadUtils.getLang("errorCheckTimeOut"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    try {
       // Only checks that the text parses; the value is dropped, so "-3" passes.
       Integer.parseInt(sTimeOut);
    }
    catch (NumberFormatException e1) {
      resultField.setText(SpadUtils.getLang("errorTimeOutNumber"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    } 
    if (sLogin.length()==0){
      resultField.setText(SpadUtils.getLang("errorCheckLogin"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    if (sPassword.length()==0){
      resultField.setText(SpadUtils.getLang("errorCheckPassword"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    if (sPort.length()==0){
      resultField.setText(SpadUtils.getLang("errorCheckPort"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    if (sLicence.length()==0){
      resultField.setText(SpadUtils.getLang("errorCheckLicence"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    // An empty console port reuses the same message as an empty server port.
    if (sConsolePort.length()==0){
      resultField.setText(SpadUtils.getLang("errorCheckPort"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    if (sLangage.length()==0){
      resultField.setText(SpadUtils.getLang("errorCheckLangage"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    try {
       // Both values are parsed in one try block, so a bad value in either gives the same message;
       // only parsing is checked, so "70000" passes.
       intPort=Integer.parseInt(sPort);
       Integer.parseInt(sConsolePort);
    }
    catch (NumberFormatException e1) {
      resultField.setText(SpadUtils.getLang("errorPortNumber"));
      contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    } 
    
    // No separator is inserted; the file name is appended directly to the string getDataDirectory
    // returns.
    String newCFGFilePath = SpadUtils.getDataDirectory()+"spadServerCFG.xml";
    recentPath=newCFGFilePath;
    // Each user value goes through commentCdata because createNewFileMsg wraps the whole document
    // in an XML comment; serverPort takes the parsed number and port the raw text, so "0080" is
    // written as 80 and as "0080".
    String newCFGFile = 
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n"+
        "<spadServerCFG>\n"+
        "	<serverName>"+commentCdata(sServerName)+"</serverName>\n"+
        "	<serverPort><![CDATA["+intPort+"]]></serverPort>\n"+
        "	<timeOut>"+commentCdata(sTimeOut)+"</timeOut>\n"+
        "	<port>"+commentCdata(sPort)+"</port>\n"+
        "	<licence>"+commentCdata(sLicence)+"</licence>\n"+
        "</spadServerCFG>";


    // Login, password, console port and language go only into this document, and the typed login
    // and password are used nowhere else in this method.
    String newIniFile = 
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n"+
        "<SpadManagerIni>\n"+
        "	<login>"+commentCdata(sLogin)+"</login>\n"+
        "	<pass>"+commentCdata(sPassword)+"</pass>\n"+
        "	<port>"+commentCdata(sConsolePort)+"</port>\n"+
        "	<langage>"+commentCdata(sLangage)+"</langage>\n"+
        "</SpadManagerIni>";            
            

    
    // Both requests are sent before either reply is parsed; if the first exchange throws, the
    // second request is never sent, and any exception from sending or parsing ends up in the
    // result field.
    try  {        
        
        // The request is authenticated with the credentials passed to setAll, not with the ones
        // typed in the form.
        String request = createNewFileMsg("createNewCfgFile",adminLogin,adminPass,newCFGFilePath,newCFGFile);
        String result = SpadUtils.converse(server,port,request);
        String request2= createNewFileMsg("createNewIniFile",adminLogin,adminPass,newCFGFilePath,newIniFile);
        String result2 = SpadUtils.converse(server,port,request2);
        ParserSpadMSG reponse = new ParserSpadMSG(result);
        ParserSpadMSG reponse2 = new ParserSpadMSG(result2);
        // The running state comes only from the first reply.
        SpadStatusBar.setRunning(reponse.getXPathText("running"));
        // The result joins both replies as status text and number, config first and ini second.
        String preResult=reponse.getStatus()+"  [" + reponse.getStatusNum() + "] ";
        String postResult=reponse2.getStatus()+"  [" + reponse2.getStatusNum() + "]";
        resultField.setText(preResult+postResult);
    }
    catch(Exception e) {
      resultField.setText(SpadUtils.getLang("FileNotSaved")+" : "+e);
    } 
    
    contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }
  
  
  /**
   * Builds the request envelope: a null login, password, path or content leaves out that element,
   * while the user element is always present even if empty. The action is inserted without
   * escaping, and the content sits inside an XML comment, which is why callers wrap each value
   * with commentCdata so that no "--" appears.
   */
  protected String createNewFileMsg (String action, String login, String passwd, String filePath, String newFileContent){
        String creationMessage="<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"+
               "<spadMSG versionProtocole=\"1.0\">"+
               "<user>";
        if (login != null){
          creationMessage+="<login>"+cdata(login)+"</login>";
        }
        if (passwd != null){
          creationMessage+="<password>"+cdata(passwd)+"</password>";
        }
        creationMessage+="</user>";
        if (filePath != null){
          creationMessage+="<newFilePath>"+cdata(filePath)+"</newFilePath>";
        }
        if (newFileContent != null){
          creationMessage+="<fileContent><!--"+newFileContent+"--></fileContent>";
        }
           
        creationMessage+="<action>"+action+"</action>"+
               "</spadMSG>";
        return creationMessage;
  }

  /**
   * Splits every "]]>" across two CDATA sections so that it cannot end the section early: "a]]>b"
   * becomes sections "a]]" and ">b", which a parser joins back to "a]]>b". A null value throws
   * NullPointerException, so createNewFileMsg checks for null first.
   */
  private static String cdata(String value) {
        return "<![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]>";
  }

  /**
   * Loops because replace does not overlap and the inserted text both starts and ends with "-":
   * "---" first becomes "-]]><![CDATA[--", which still holds "--", and the second pass gives three
   * sections that each hold one "-", read back as "---".
   */
  static String commentCdata(String value) {
        String section = cdata(value);
        while (section.contains("--")) {
          section = section.replace("--", "-]]><![CDATA[-");
        }
        return section;
  }
    
  /**
   * Sends GetServerInfo with the stored credentials and parses the reply; login, password and
   * status are always written once the reply parses, while the profile fields change only for the
   * two accepted status numbers and otherwise keep what they had. A network or parse exception
   * leaves every field unchanged and shows the error.
   */
  protected void updateServerInfo(){
      try  {
          String GetServerInfoAction=SpadUtils.createXAction(adminLogin,adminPass,"GetServerInfo");
          String result = SpadUtils.converse(server,port,GetServerInfoAction);
          
          ParserSpadMSG reponse = new ParserSpadMSG(result);
          SpadStatusBar.setRunning(reponse.getXPathText("running"));
          
          loginField.setText(adminLogin);
          passField.setText(adminPass);
          // The server's serverPort goes to the port field and its delay to the delay field, which
          // the save handler writes back as timeOut.
          if (reponse.getStatusNum().equalsIgnoreCase("960") || reponse.getStatusNum().equalsIgnoreCase("963")){
            serverNameField.setText(reponse.getXPathText("serverProfile/serverName"));
            portField.setText(reponse.getXPathText("serverProfile/serverPort"));
            delayField.setText(reponse.getXPathText("serverProfile/delay"));            
            licenceField.setText(reponse.getXPathText("serverProfile/licence"));
            consolePortField.setText(reponse.getXPathText("serverProfile/consolePort"));
            langageField.setText(reponse.getXPathText("serverProfile/langage"));
          }

          resultField.setText(reponse.getStatus()+"  [" + reponse.getStatusNum() + "]");
              
      }
      catch(Exception e) {
        resultField.setText(SpadUtils.getLang("ErrorRetreivingServerInfo")+" : "+e);
      }
  }    
}

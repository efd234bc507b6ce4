/*
 * Shows a read-only summary of a server's profile: createPanel builds a white panel of localized
 * caption labels laid over an image, then asks the server for its profile and writes the answers
 * into those labels and a status field. getAllProfileInfo does the exchange by building a
 * GetServerInfo XML request with createGetServerProfileMsg, sending it through SpadUtils.converse
 * to the stored server and port, and reading the reply with ParserSpadMSG. Every field is static,
 * so all instances share one set of connection settings and one set of widgets. setAll has to run
 * before createPanel, and createPanel before getPanel, which clears the status field and fetches
 * the profile again on each call.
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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;


/**
 * Interface to get server informations (name, TCP port, user timeout, dedicated licence, max session mumber).
 **/

public class InfoServer implements AdminActionInterface {
    
     /**
      * Tree node handed in by setRoot or setAll; stored here but not read by any method of this
      * class.
      */
     static MyTreeNode thisNode;
   
     /**
      * Server port and address used by getAllProfileInfo for the exchange; until setAll or setPort
      * runs, port is 0 and server is null.
      */
     static int port;
     static String server;
     /**
      * Credentials placed in the request by createGetServerProfileMsg, which leaves out either
      * element when its value is null.
      */
     static String adminLogin;
     static String adminPass;
     
     /**
      * Image drawn behind the labels; it is still null when createPanel runs unless setAll has
      * already been called.
      */
     static ImageIcon cavalier  = null;
     
     /**
      * Status bar passed in by setAll; getAllProfileInfo calls the static SpadStatusBar.setRunning
      * instead of using this instance.
      */
     static SpadStatusBar statusBar;
     
     //Widgets
     static JPanel contentPane,panelImage,panel1;
     /**
      * Caption labels created in createPanel; getAllProfileInfo appends the received values to
      * their captions.
      */
     static JLabel serverNameLabel,portLabel,timeOutLabel,licenceLabel,sessionLabel,labelImage;
     /**
      * Shows the status text and number of the last reply, or the error text when the exchange
      * fails.
      */
     static JTextField resultField; 
     
    static String recentPath;
      

     
     public void setRoot(MyTreeNode n){
        // thisNode is static, so assigning it through this changes the value seen by every
        // instance.
        this.thisNode = n;
        
       }
      
       public void setPort (String n){
        // Integer.parseInt throws NumberFormatException for empty or non-numeric text, in which
        // case port keeps its old value.
        this.port = Integer.parseInt(n);
        
       }
     
        /**
         * Allows to set the action's variables with a single method, among them:
         *   <li>the root node of the jTree which is linked to this action buttom</li>
         *   <li>the port which will be used for the information exchange with the cluster</li>
         *   <li>the address of the server</li>
         */
       public void setAll(MyTreeNode n,String p, String s, String l, String pa,ImageIcon im,SpadStatusBar b){
        // All seven targets are static, so the most recent call to setAll applies to every
        // instance; the port text is parsed as in setPort.
        this.thisNode = n;
        this.port = Integer.parseInt(p);
        this.server = s;
        this.adminLogin = l;
        this.adminPass = pa;
        this.cavalier = im;
        this.statusBar = b;
        
       }
     
     /**
        * getPanel()
        * Return this panel
        */
     public JComponent getPanel(){
     
        // resultField and contentPane come from createPanel, so it must have run first; the
        // refetch below writes resultField again on both success and failure.
        resultField.setText("");
        getAllProfileInfo();
        
         
         return contentPane;
     }
     
     
    /**
     * createPanel()
     * Create the panel
     */
     
     
     public void createPanel(){
          recentPath = SpadUtils.getServerDirectory();
        
        
        // General
          contentPane = new JPanel() ;
          // contentPane keeps the default BorderLayout constraints, so the image label added here
          // and panelImage added later both target the CENTER region.
          contentPane.setBackground(Color.white);
          contentPane.setLayout(new BorderLayout());
          contentPane.add(new JLabel(this.cavalier));
        
        // Result text field
        Box box = new Box(BoxLayout.X_AXIS);
          JLabel resultLabel = new JLabel(SpadUtils.getLang("result")+" : "); 
          resultField = new JTextField();
         
          box.add(resultLabel);
          box.add(resultField);
          contentPane.add(box,BorderLayout.SOUTH); 
          
          
        //Server information panel
        panel1 = new JPanel();
        panel1.setBackground(Color.white);
        // GridLayout(0,1) gives a single column with one row per child, all of equal height, so
        // the vertical struts take up as much height as the label boxes do.
        panel1.setLayout(new GridLayout(0,1));
          
        
        panel1.setOpaque(false);// tranparent, to see the image
          
          //Block: General parameters
          Box box1 = new Box(BoxLayout.X_AXIS);
          
          JLabel lab = new JLabel(SpadUtils.getLang("generalParameters") +" : ");
          // A null font name gives the default logical font, here bold at 12 points.
          lab.setFont(new Font(null,Font.BOLD,12));
          // The heading is indented 5 pixels and each entry below it 20 pixels, so the entries
          // look nested under the heading.
          box1.add(Box.createHorizontalStrut(5));
          box1.add(lab);
          box1.add(Box.createGlue());
          
          
          //Block: Server name
          Box box2 = new Box(BoxLayout.X_AXIS);
          // The label starts with the caption only; the value is appended when a profile reply is
          // accepted.
          serverNameLabel = new JLabel(SpadUtils.getLang("serverName") +" : ");
          
          box2.add(Box.createHorizontalStrut(20));
          box2.add(serverNameLabel);
          box2.add(Box.createGlue());
          
          
          //Block: Port
          Box box3 = new Box(BoxLayout.X_AXIS);
          portLabel= new JLabel(SpadUtils.getLang("port") +" : ");
          
          box3.add(Box.createHorizontalStrut(20));
          box3.add(portLabel);
          box3.add(Box.createGlue());
          
          //Block: Time OUt
           Box box4 = new Box(BoxLayout.X_AXIS);
          timeOutLabel = new JLabel(SpadUtils.getLang("timeOut") +" : ");
          
          box4.add(Box.createHorizontalStrut(20));
          box4.add(timeOutLabel);
          box4.add(Box.createGlue());
          
          
          //Block: Licence
           Box box5 = new Box(BoxLayout.X_AXIS);
          licenceLabel = new JLabel(SpadUtils.getLang("licence") +" : ");
          
          box5.add(Box.createHorizontalStrut(20));
          box5.add(licenceLabel);
          box5.add(Box.createGlue());
          
          
          //Block: Max Sessions
           Box box6 = new Box(BoxLayout.X_AXIS);
          sessionLabel = new JLabel(SpadUtils.getLang("maxSession") +" : ");
          
          box6.add(Box.createHorizontalStrut(20));
          box6.add(sessionLabel);
          box6.add(Box.createGlue());
          
          
          //Construction of left panel
          panel1.add(Box.createVerticalStrut(10));
          panel1.add(box1);
          panel1.add(Box.createVerticalStrut(10));
          panel1.add(box2);
          panel1.add(Box.createVerticalStrut(10));
          panel1.add(box3);
          panel1.add(Box.createVerticalStrut(10));
          panel1.add(box4);
          panel1.add(Box.createVerticalStrut(10));
          panel1.add(box5);
          panel1.add(Box.createVerticalStrut(10));
          panel1.add(box6);
          panel1.add(Box.createVerticalStrut(5));
          
          
          //Image 
           Box box7 = new Box(BoxLayout.X_AXIS);
           labelImage = new JLabel();
            labelImage.setIcon(cavalier);
            labelImage.setOpaque(false);
            box7.add(Box.createGlue());
            box7.add(labelImage);
            box7.add(Box.createGlue());
          
            panelImage = new JPanel();
            panelImage.setBackground(Color.white);
            // OverlayLayout stacks panel1 and box7 in the same area, and the component added first
            // sits on top; because panel1 is not opaque, the image in box7 shows through it.
            panelImage.setLayout(new OverlayLayout(panelImage));
           
            panelImage.add(panel1);
            panel1.setOpaque(false);
            panelImage.add(box7);
          
          //Information retrieval and put in graphical containers
          getAllProfileInfo();
          
          
        contentPane.add(panelImage,BorderLayout.CENTER);
        
        // Preferred size of 150 by 170 pixels for the whole panel.
        this.contentPane.setPreferredSize(new Dimension(150,170));
      
     }
     
     
     /**
       * getAllProfileInfo()
       * get all informations about the server
       *
       */
     public void getAllProfileInfo(){
      // The wait cursor stays on while the exchange runs and is reset at the end of the method
      // whether the try block finishes or an exception is caught.
      contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      
      try{   
          
         String request = createGetServerProfileMsg(adminLogin,adminPass);
         String reponse = SpadUtils.converse(server,port,request);
         
        // Parse the received xml message server response
        ParserSpadMSG parser = new ParserSpadMSG(reponse);
        // Passes the reply's running element to SpadStatusBar.setRunning before any status check,
        // so it is updated even when the labels are not.
        SpadStatusBar.setRunning(parser.getXPathText("running")); 
        
        
        // For example, a status text S with status number 960 shows as "S  [960]", with two spaces
        // before the bracket.
        resultField.setText(parser.getStatus()+"  ["+parser.getStatusNum()+"]");
        
        
        //Fill in the tables with server profile informations
        if (parser.getStatusNum().equalsIgnoreCase("960")) {
            
            //Fill in server parameters communicated by the ACK answer
            serverNameLabel.setText(SpadUtils.getLang("serverName") +" : "+parser.getXPathText("serverProfile/serverName"));
            // Labels are rewritten only when the status number equals "960", compared without
            // regard to case; any other reply leaves them with their previous text.
            portLabel.setText(SpadUtils.getLang("port")+ " : " +parser.getXPathText("serverProfile/serverPort"));
            timeOutLabel.setText(SpadUtils.getLang("timeOut")+" : "+parser.getXPathText("serverProfile/delay"));
            licenceLabel.setText(SpadUtils.getLang("licence")+ " : "+parser.getXPathText("serverProfile/licence"));
            String maxS = parser.getXPathText("serverProfile/maxSession");
            // When the reply has no maxSession value, this label shows just its caption.
            maxS = (maxS==null)? "":maxS;
            
            sessionLabel.setText(SpadUtils.getLang("maxSession")+" : "+maxS);
            
              } 
         
        
            }catch (Exception e){
                 // Any exception thrown while building, sending or parsing ends up here; the
                 // labels keep their previous text and the message is followed by the exception's
                 // toString.
                 resultField.setText(SpadUtils.getLang("ServerParametersNotReceived")+" : "+e.toString());
              
                     }
       contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
         
     
     
     
     
     
     public String createGetServerProfileMsg(String l, String p){
      //Creation of the message in xml with the help of the parameters
     String xml;
     
     // Declares ISO-8859-1 encoding and protocol version 1.0; KillThreads.createDeconnectSession
     // uses the same header.
     String entete = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><spadMSG versionProtocole=\"1.0\">";
     xml = entete+"<user>";
     // Each credential is wrapped in CDATA and included only when it is not null; for example,
     // login "admin" with a null password gives <user><login><![CDATA[admin]]></login></user>.
     if (l != null){
      xml = xml+"<login><![CDATA["+l+"]]></login>";
        
     }
     if (p != null){
      xml = xml+"<password><![CDATA["+p+"]]></password>";
        
     }
     xml = xml+"</user>";
     // The request carries no arguments besides the credentials; the action name GetServerInfo
     // selects what the server returns.
     xml = xml +  "<action>GetServerInfo</action>" +
            "</spadMSG>";
     return xml;
     
     
     
 }//fin getServerProfile Msg
}//class end

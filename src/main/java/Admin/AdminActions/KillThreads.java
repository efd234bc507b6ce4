/*
 * Lists the threads the server reports and lets the administrator end the sessions behind the
 * selected rows. createPanel lays out a table over an image with refresh, disconnect and all/none
 * buttons. getModel fetches the list with a listThreads action and turns it into a three-column
 * MyTableModel, while okButton_actionPerformed sends the selected ids in a DeconnectSession
 * message from createDeconnectSession and then reloads the table. Each exchange goes through
 * SpadUtils.converse to the static server and port and reports its outcome in resultField. Every
 * field except reponseArea is static, so instances share settings and widgets; setAll must come
 * before createPanel, and createPanel before getPanel.
 */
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
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;


/**
 * Interface to kill threads
 **/

public class KillThreads implements AdminActionInterface{
    
     /**
      * Tree node handed in by setRoot or setAll; stored here but not read by any method of this
      * class.
      */
     static MyTreeNode thisNode;
     /**
      * Connection settings and credentials used by getModel and okButton_actionPerformed; port is
      * 0 and server is null until setAll or setPort runs.
      */
     static int port;
    static String server;
    static String adminLogin;
    static String adminPass;
    
     /**
      * Image drawn behind the table; it is still null when createPanel runs unless setAll was
      * called before it.
      */
     static ImageIcon cavalier  = null;
     
      static SpadStatusBar statusBar;
    
    
     //Widgets
    static JPanel contentPane,panelImage;
    static JLabel sessionLabel,labelImage;
    static JScrollPane scroll;
    /**
     * Table of threads whose model is replaced on each refresh; column 1 holds the session id that
     * disconnect sends.
     */
    static JTable table;
    /**
     * Shows the status of the last exchange or an error text; getModel writes it on every call.
     */
    static JTextField resultField; 
     
     JTextArea reponseArea;   
       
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
     
        // Each fetch of the panel reloads the thread list, and resultField must already exist, so
        // createPanel has to have run first.
        resultField.setText("");
         updateButton_actionPerformed();
         
         
         return contentPane;
     }
     
     
    /**
     * createPanel()
     * Create the panel
     */
     
     
     public void createPanel(){
          
          contentPane = new JPanel() ;
          // BorderLayout with a 10-pixel vertical gap between the central area and the result row
          // in SOUTH.
          contentPane.setLayout(new BorderLayout(0,10));
          contentPane.setBackground(Color.white);
       
       
          reponseArea = new JTextArea();
          reponseArea.setText(SpadUtils.getLang("ResponseFromServer"));
        
         // Result text field
        Box box = new Box(BoxLayout.X_AXIS);
          JLabel resultLabel = new JLabel(SpadUtils.getLang("result")+" :"); // what happens
          resultField = new JTextField();
          
          
          box.add(resultLabel);
          box.add(resultField);
          contentPane.add(box,BorderLayout.SOUTH); 
        
        
        //Table construction
        table = new JTable(getModel());
        // Rows are 30 pixels high.
        table.setRowHeight(30);
        table.setBackground(Color.white);
        
         JPanel optionPanel = new JPanel();
         optionPanel.setLayout(new BorderLayout(0,10));
         optionPanel.setBackground(Color.white);
         optionPanel.setOpaque(false);// transparent
          
          // eastBox and westBox hold only a 10-pixel strut and glue; placed in EAST and WEST of
          // optionPanel, they act as side margins around the table.
          Box eastBox = new Box(BoxLayout.X_AXIS);
          
            eastBox.add(Box.createHorizontalStrut(10));
            eastBox.add(Box.createGlue());
              
          Box westBox = new Box(BoxLayout.X_AXIS);
          
            westBox.add(Box.createHorizontalStrut(10));
            westBox.add(Box.createGlue());
         
            
          Box buttonBox = new Box(BoxLayout.X_AXIS);
          JButton deconnectButton = new JButton(SpadUtils.getLang("deconnectSession"));
         
          JButton refreshButton = new JButton(SpadUtils.getLang("refresh"));
          // Leading glue pushes both buttons to the right, with 10-pixel gaps after each.
          buttonBox.add(Box.createGlue());
          buttonBox.add(refreshButton);
        
          buttonBox.add(Box.createHorizontalStrut(10));
          buttonBox.add(deconnectButton);
          buttonBox.add(Box.createHorizontalStrut(10));
            
          Box tableBox = new Box(BoxLayout.X_AXIS);
            sessionLabel = new JLabel(SpadUtils.getLang("sessionTable")+" : ");
           
           // A single button that toggles between selecting every row and clearing the selection.
           JButton selectAllButton = new JButton(SpadUtils.getLang("all/none"));
           tableBox.add(Box.createHorizontalStrut(5));
            tableBox.add(sessionLabel);
          
            tableBox.add(Box.createGlue());
          
           tableBox.add(selectAllButton);
            tableBox.add(Box.createHorizontalStrut(10));
          
          scroll = new JScrollPane(table);
          scroll.setBackground(Color.white);
        scroll.getViewport().setBackground(Color.white);
        scroll.setOpaque(false);// transparent
          
          Box panelC = new Box(BoxLayout.Y_AXIS);
          panelC.setBackground(Color.white);
         panelC.add(scroll);
           panelC.setOpaque(false);// transparent
          
          Box imageBox = new Box(BoxLayout.X_AXIS);
           labelImage = new JLabel();
            labelImage.setIcon(cavalier);
            labelImage.setOpaque(false);
            imageBox.add(Box.createGlue());
            imageBox.add(labelImage);
            imageBox.add(Box.createGlue());
          
          // Construction of optionPanel (east, west, south, center) and centering
        
          optionPanel.add(tableBox,BorderLayout.NORTH);
          optionPanel.add(eastBox,BorderLayout.EAST);
          optionPanel.add(westBox,BorderLayout.WEST);
           optionPanel.add(panelC,BorderLayout.CENTER);
          optionPanel.add(buttonBox,BorderLayout.SOUTH);
          
           panelImage = new JPanel();
         panelImage.setBackground(Color.white);
         // OverlayLayout stacks optionPanel and imageBox in the same area; optionPanel, added
         // first, sits on top and is not opaque, so the image shows through it.
         panelImage.setLayout(new OverlayLayout(panelImage));
        
           panelImage.add(optionPanel);
           optionPanel.setOpaque(false);// transparent
        panelImage.add(imageBox);
       
        
          
         contentPane.add(panelImage,BorderLayout.CENTER);
        
        // Events
      
         //Deconnect 
        deconnectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed();
            }
        });
        // Refresh
         ActionListener refreshActionListener = new ActionListener(){
        public void actionPerformed(ActionEvent actionEvent) {
          updateButton_actionPerformed();
        }     
      };
       // F5 triggers the same listener as clicking refresh whenever the window holding the button
       // has focus.
       refreshButton.registerKeyboardAction(refreshActionListener,KeyStroke.getKeyStroke(KeyEvent.VK_F5,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
          refreshButton.addActionListener(refreshActionListener);
        //Select All buuton
         selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAllButton_actionPerformed();
            }
        });
      
      this.contentPane.setPreferredSize(new Dimension(150,170));
     }
     
    
      
     
     
     
     
     
      
      /**MyTableModel getModel() 
      * Returns a MyTableModel ready to be used with this JTable
      */
     
     
       public MyTableModel getModel(){     
        
         
        // Three localized headers; the id sits at column index 1, which is where
        // okButton_actionPerformed reads it.
        String[] columnNames = {SpadUtils.getLang("actionName"), SpadUtils.getLang("id"), SpadUtils.getLang("connectionTime")};
        Object[][] tableData = null;
        
        try {             
             // Creation of the sent message with the parameters login, password and action
           String message = SpadUtils.createXAction(this.adminLogin, this.adminPass, "listThreads");
         
           // exchange with the server
          String reponse = SpadUtils.converse(this.server, this.port, message);
           
          // Parse the received xml message server response
        ParserSpadMSG parser = new ParserSpadMSG(reponse);
            // The running flag is sent to the static SpadStatusBar.setRunning on every reply that
            // parses, whether or not it lists threads.
            SpadStatusBar.setRunning(parser.getXPathText("running")); 
            
              // getArgAndValue gives one row array for each thread element under listThreads; a
              // null result is treated as no active thread.
              tableData = parser.getArgAndValue("//listThreads/thread");
              
              if (tableData != null){
                    
                  resultField.setText(parser.getStatus()+"  ["+parser.getStatusNum()+"]");
                    return new MyTableModel(tableData, columnNames);
                
              }else {
                  
                    resultField.setText(SpadUtils.getLang("NoActiveThread"));
                // Passes null data with the same headers, and resultField gets a localized message
                // instead of the reply status.
                return new MyTableModel(null, columnNames);
              }
                  
         } catch (Exception e) {
              // Any failure in the exchange or parsing also returns a null-data model, so the
              // table is still replaced, and the exception text is shown after the message.
              resultField.setText(SpadUtils.getLang("ErrorRetreivingThreadList")+" : "+e);
            
              return new MyTableModel(null, columnNames);
         }
    
    }
      
      
      
       /**
       * okButton_actionPerformed()
       * ok Button
       *
       */
      
     public void okButton_actionPerformed(){
        contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Each thread serves the session whose id is in column 1: ending it disconnects that session.
        int[] rows = table.getSelectedRows();
        // For example, selected rows {0, 2} holding ids "12" and "15" give ids {"12", "15"}; the
        // cast requires column 1 to hold Strings.
        String[] ids = new String[rows.length];
        for (int i = 0; i < rows.length; i++){
            ids[i] = (String) table.getValueAt(rows[i], 1);
        }
        // With no row selected, nothing is sent and only the cursor changes.
        if (ids.length != 0){
            try {
                // The message is built, sent and parsed in one expression, so a failure at any
                // step goes to the catch below.
                ParserSpadMSG parser = new ParserSpadMSG(SpadUtils.converse(this.server, this.port, createDeconnectSession(this.adminLogin, this.adminPass, ids)));
                SpadStatusBar.setRunning(parser.getXPathText("running"));
                // Refreshed first, because getModel overwrites resultField.
                updateButton_actionPerformed();
                resultField.setText(parser.getStatus()+"  ["+parser.getStatusNum()+"]");
            } catch (Exception e) {
                // On failure the table is not refreshed, so the rows and selection stay as they
                // were.
                resultField.setText(SpadUtils.getLang("ErrorKillSession")+" : "+e);
            }
        }
        contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
     }
     
     /**
       * updateButton_actionPerformed()
       * refresh Button
       *
       */
      
     public void updateButton_actionPerformed(){
        //fill table
        contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
          // getModel runs a full listThreads exchange, and the new model replaces the old one in
          // the table.
          table.setModel(getModel()); 
        
        // Repaints the whole panel so the replaced table and result text show at once.
        contentPane.repaint();
       contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
     }
     
    /**
       * selectAllButton_actionPerformed()
       * select all Button
       *
       */
      
     public void selectAllButton_actionPerformed(){
        // When every row is already selected, the selection is cleared; otherwise all rows are
        // selected. On an empty table both counts are 0, so clearSelection runs and nothing
        // changes.
        if (table.getSelectedRowCount() == table.getRowCount()){
            table.clearSelection();
        } else {
            table.selectAll();
        }
     }
     
     
     
      /**createDeconnectSession
       *
       * Format for sending message: entete + <user> + </user> + <action> + </action> + ...
       */
      
     protected String createDeconnectSession(String l, String p, String[] nids){
      
        //Creation of the message in xml with the help of the parameters
       String entete = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><spadMSG versionProtocole=\"1.0\">";
       // Login and password are always written, without the null checks used in
       // createGetServerProfileMsg, and each is wrapped in CDATA.
       String xml = entete+"<user><login><![CDATA["+l+"]]></login><password><![CDATA["+p+"]]></password></user><listSession>";
       // One idSession element per id, in array order; for example {"12", "15"} gives
       // <idSession><![CDATA[12]]></idSession><idSession><![CDATA[15]]></idSession>.
       for (int i = 0; i < nids.length; i++){
           xml = xml+"<idSession><![CDATA["+nids[i]+"]]></idSession>";
       }
       // The list is closed before the action element, giving the order user, listSession, action
       // inside spadMSG.
       return xml+"</listSession><action>DeconnectSession</action></spadMSG>";
    
    }      
  
}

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
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Admin view with the session list above and the server log below in a split pane. It can also
 * load a local file into the log pane or save the pane's text. Its static state is shared by all
 * instances.
 */
public class DisplayLog implements  AdminActionInterface{
	
	
	static MyTreeNode thisNode;
	static int port;
	static String server;
	static String adminLogin;
	static String adminPass;
	static ImageIcon cavalier = null;
	static SpadStatusBar statusBar;
	static   JPanel contentPane;
	static JSplitPane centerSplitPane;
	static JScrollPane scrollTable,scrollLog;
	static JEditorPane logPane;
	static JTable table;
	static JTextField resultField;
	static JButton saveButton,updateButton,readOldLogButton;
	static String recentPath;
  
	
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
    	cavalier = da;// parametre a part
    	statusBar = sb;//pour que les affichages concernants le serveur y soit passés
    }

    public  JComponent getPanel() {
    	resultField.setText("");
		// The refresh reloads both the table and the log, so each time the view is shown its data
		// is current.
		updateButton_actionPerformed(); 	// appel de l'init par le update
		return contentPane;
	}


    
	/**
     * Création du panel de DisplayLog
	 */
	public  void createPanel(){
		// recentPath is set here and in saveButton_actionPerformed, but neither file chooser reads
		// it.
		recentPath = SpadUtils.getServerDirectory();
		contentPane = new JPanel();
		contentPane.setBackground(Color.white);
		contentPane.setLayout(new BorderLayout(0,5));
		
		contentPane.setPreferredSize(new Dimension(150, 170));
		
		//  resultat 
		Box resBox = new Box(BoxLayout.X_AXIS);
		JLabel resLabel = new JLabel(SpadUtils.getLang("result")+" : ");
		resultField = new JTextField() ;
		resBox.add(resLabel);
		resBox.add(resultField);


		//  bouton du haut
       Box buttonBox = new Box(BoxLayout.X_AXIS);
		updateButton = new JButton  (SpadUtils.getLang("refresh"));
		saveButton = new JButton  (SpadUtils.getLang("saveCurrentPane"));
		readOldLogButton = new JButton  (SpadUtils.getLang("readOldLog"));
        buttonBox.add(Box.createGlue());
		buttonBox.add(readOldLogButton);
		buttonBox.add(Box.createHorizontalStrut(30));
		buttonBox.add(updateButton);
		buttonBox.add(Box.createHorizontalStrut(30));
		buttonBox.add(saveButton);
        buttonBox.add(Box.createGlue());
       
        Box topBox = new Box(BoxLayout.Y_AXIS);
        topBox.add(buttonBox);
        topBox.add(Box.createVerticalStrut(5));
        topBox.add(resBox);
        	
		
		// getModel and getLog write to resultField and contentPane, so both must exist before
		// these calls.
		table = new JTable (getModel());
		table.setRowHeight(20);
		table.setBackground(Color.white); 
		
		//  la JEditorPane pour le log
		logPane = new JEditorPane("text/html","...");
		logPane.setText(getLog());
		logPane.setEditable(false);

		//Provide a scrolled window to look at the log
		scrollTable = new JScrollPane(table);
		scrollTable.getViewport().setBackground(Color.white);
		scrollTable.setBackground(Color.white);
		scrollTable.setMinimumSize( new Dimension( 10, 10) );

		scrollLog = new JScrollPane(logPane);
		scrollLog.setMinimumSize( new Dimension( 10, 10) );
		
		centerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,scrollTable,scrollLog );
		// 150 pixels go to the session table; resetToPreferredSizes is called after
		// setDividerLocation.
		centerSplitPane.setDividerLocation(150);
		centerSplitPane.setBackground(Color.white);
		centerSplitPane.resetToPreferredSizes();
		

		// add to the panel
		contentPane.add(topBox,BorderLayout.SOUTH);
		contentPane.add(centerSplitPane,BorderLayout.CENTER);
		contentPane.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
		contentPane.add(Box.createHorizontalStrut(10),BorderLayout.EAST);

		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				saveButton_actionPerformed();
			}
		});


		// rafraichissement par le bouton ou la touche F5
		ActionListener updateLis =  new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				updateButton_actionPerformed();
			}
		};
		updateButton.registerKeyboardAction(updateLis,KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0),JComponent.WHEN_IN_FOCUSED_WINDOW);
		updateButton.addActionListener(updateLis);
		
		readOldLogButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				readOldLogButton_actionPerformed();
			}
		});
	}
	

	// création du model de la table des sessions
	public  MyTableModel getModel(){
				String[] columnNames = {SpadUtils.getLang("id"),
										SpadUtils.getLang("clientName"),
										SpadUtils.getLang("connectionTime")};
				try{
					String msg = SpadUtils.createXAction(adminLogin, adminPass, "ListSession");
					ParserSpadMSG parser = new ParserSpadMSG(SpadUtils.converse(server,port, msg));// on envoi au serveur de spad et on récupere sa réponse dans un buffer
					statusBar.setRunning(parser.getXPathText("running"));
					
					// Unlike DeconnectSession, a null result here throws inside the loop and is
					// reported through the catch as a retrieval error.
					Object[][] values = parser.getArgAndValue("//listSession/session");

					// Each row is reordered in place: a row that arrives as name, id, time becomes
					// id, name and the converted time.
					for (int i=0;i<values.length;i++){
						// conversion du temps de connexion et inversion des colonnes id / nom
						values[i][2] = SpadUtils.getTimeInMinute(values[i][2]);
						Object currentName = values[i][0];
						values[i][0] = values[i][1];
						values[i][1] = currentName;
					}			
					return new MyTableModel (values, columnNames);

				}
				catch (Exception e){
					resultField.setText(SpadUtils.getLang("ErrorRetreivingSessionList" )+ " : "+ e);
					return new MyTableModel  (null, columnNames);
				}	
		}
	// récupération du logServer
	public  String getLog(){
		contentPane.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
		String log=SpadUtils.getLang("error");
		try{
			String msg = SpadUtils.createXAction(adminLogin, adminPass, "Log");
			// log first holds the raw server reply and then the log text. On failure it keeps
			// its last value, either the "error" label or the raw reply, and that is what the log
			// pane shows.
			log = SpadUtils.converse(server,port, msg);// on envoi au serveur de spad et on récupere sa réponse dans un buffer		
			ParserSpadMSG parser = new ParserSpadMSG(log);
			statusBar.setRunning(parser.getXPathText("running"));
	
			log = parser.getXPathText("log");
			resultField.setText(SpadUtils.getLang("LogReceived"));
		}
		catch (Exception e){
			resultField.setText(SpadUtils.getLang("LogReceivedError")+ " : "+ e);
		}
		contentPane.setCursor(Cursor.getDefaultCursor());
		return log;
	}
	
	// action du bouton update
    protected  void updateButton_actionPerformed ()
	{
		contentPane.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    	table.setModel(getModel());
		logPane.setText(getLog());
		// Scrolls the log to the bottom so the newest entries are visible.
		scrollLog.getVerticalScrollBar().setValue(scrollLog.getVerticalScrollBar().getMaximum() -scrollLog.getVerticalScrollBar().getVisibleAmount());
		contentPane.repaint();
		contentPane.setCursor(Cursor.getDefaultCursor());
	}
	
    // action du bouton de lecture d'un ancien log
    protected void readOldLogButton_actionPerformed ()
	{
    	BufferedReader bufferRead = null;
    	JFileChooser fc1;
    	String filePath,line,fileContentBuffer=null;
    	// The wait cursor is set before the dialog. The early return below skips the reset to the
    	// default cursor.
    	contentPane.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    	fc1 = new JFileChooser(  );
		int returnVal = fc1.showDialog(contentPane,SpadUtils.getLang("select"));
		if (returnVal == JFileChooser.APPROVE_OPTION){
			filePath=fc1.getSelectedFile().getPath();
			if(filePath==null) {return;}
			fileContentBuffer=filePath + " :"+"\n\n";
			try
			{
				bufferRead = new BufferedReader( new FileReader(filePath));
				// readLine strips line breaks and none are added back, so the lines are joined end
				// to end; the HTML pane lays the text out on its own.
				while (( line = bufferRead.readLine()) != null)
					fileContentBuffer += line;
			}
			catch( IOException e )
			{
				fileContentBuffer = "<html><body> <i> " + SpadUtils.getLang("FileNotFound") + " :" + e+ "</i> </body> </html>";
			}
			finally
			{
				try { if (bufferRead != null) bufferRead.close(); } catch (IOException e) {}
			}
			logPane.setText(fileContentBuffer);
		}
		else
			fc1.disable();
		contentPane.setCursor(Cursor.getDefaultCursor());
	}
  

    /** Action du bouton sauver */
    public void saveButton_actionPerformed()
	{  
		BufferedWriter bw = null;
    	JFileChooser fc;
    	String newFileName = null;
		contentPane.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
		fc = new JFileChooser(  );
		int returnVal = fc.showDialog(contentPane, SpadUtils.getLang("select"));
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			newFileName = fc.getSelectedFile().getPath();
			if(newFileName == null) 
				return;
			else
				recentPath = newFileName;

			try
			{
				//Ecriture dans le fichier du contenu
				bw = new BufferedWriter(new FileWriter( newFileName ));
				// The pane's text is written as the text/html markup the pane holds.
				bw.write(logPane.getText());
				bw.close();//fermeture du fichier
	
				resultField.setText(SpadUtils.getLang("FileSaved"));
			}
			catch (Exception e)
			{
				resultField.setText(SpadUtils.getLang("FileNotSaved")+ " : "+ e);
			}
			finally
			{
				// A write that failed skipped the close above; the file is released here.
				try { if (bw != null) bw.close(); } catch (IOException e) {}
				contentPane.setCursor(Cursor.getDefaultCursor());
			}
		}
		else
		{
			fc.disable();
			contentPane.setCursor(Cursor.getDefaultCursor());
		}
	}
	
		
    /** Formate un message XMl de type CreateNewLogFile*/
    protected  String CreateNewLogFile (String login, String password, String newFilePath,String fileContent)
	{
		// Ouverture du message 
		String versionProtocole = "1.0";
		String version = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><spadMSG versionProtocole=\""+versionProtocole+"\">";
		
		// les infos sur l'utilisateur (le login et le password)
		String userInfo = "<user>";
		if ((login !=null))
		{
			userInfo +="<login><![CDATA["+login+"]]></login>";
		}
		if ((password !=null))
		{
			userInfo +="<password><![CDATA["+password+"]]></password>";
		}
		userInfo += "</user>";

	// les infos sur le sujet (le fichier et son contenu)
		String subjectInfo = "";
		if ((newFilePath !=null))
		{
			subjectInfo += "<newFilePath><![CDATA["+newFilePath+"]]></newFilePath>";			
		}
		if ((fileContent !=null))
		{
			subjectInfo += "<fileContent><!--"+fileContent+"--></fileContent>";
		}

	// les infos sur l'action qu'on demande au serveur
		return version + userInfo + subjectInfo + "<action>CreateNewLogFile</action></spadMSG>";
	}

}

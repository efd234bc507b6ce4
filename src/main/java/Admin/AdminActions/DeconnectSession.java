/*
 * Builds a Swing admin view that lists the server's active sessions in a table with a tick-box
 * column, and disconnects the ticked ones. setAll must run before createPanel, because getModel
 * uses the server, port, credentials and status bar to send a "ListSession" request through
 * SpadUtils.converse. createPanel must run before getPanel, which refreshes through
 * updateButton_actionPerformed and needs contentPane and table. okButton_actionPerformed gathers
 * the ticked ids, sends them in the message built by createDeconnectSession, then reloads the
 * table. All state sits in static fields, so every instance shares one panel and one connection
 * setting.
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
import java.util.Enumeration;
import java.util.Vector;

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
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;

public  class DeconnectSession implements  AdminActionInterface{
	/**
	 * Static, so a second instance overwrites the first one's connection data and widgets; setAll
	 * fills the connection fields and createPanel fills the widgets.
	 */
	static MyTreeNode thisNode;
	static int port;
	static String server;
	static String adminLogin;
	static String adminPass;
	static SpadStatusBar statusBar;
	static JPanel contentPane, panel1,panelImage;
	static JLabel labelImage;
	static JTextField resultField;
	static JTable table;
	static ImageIcon cavalier = null;

	public  void setRoot(MyTreeNode root){
		thisNode = root;

	}
    public void setPort (String p){
    		// Integer.parseInt throws NumberFormatException on non-numeric text, and nothing here
    		// catches it.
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
    /**
     * Get the view to insert in the main frame.<br>
     */
    public  JComponent getPanel() {
    	resultField.setText("");
    	// Each call queries the server again, so the table is rebuilt every time the view is
    	// requested.
    	updateButton_actionPerformed();
		return contentPane;
	}



   /**
     Créé le panel de la méthode et ses actions
     */
    public  void createPanel(){
		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout(0,10));
		contentPane.setBackground(Color.white);

		Box resBox = new Box(BoxLayout.X_AXIS);
		JLabel resLabel = new JLabel(SpadUtils.getLang("result")+" :");
		// resultField has to exist before getModel runs below, because getModel writes its status
		// or error text into it.
		resultField = new JTextField() ;
		resBox.add(resLabel);
		resBox.add(resultField);
		contentPane.add(resBox, BorderLayout.SOUTH);


		table = new JTable(getModel());
		table.setRowHeight(30);
		table.setBackground(Color.white);


		JPanel panelTab = new JPanel();
		panelTab.setLayout(new BorderLayout(0,10));
		panelTab.setBackground(Color.white);
		panelTab.setOpaque(false);


		Box westBox = new Box(BoxLayout.X_AXIS);
		westBox.add(Box.createHorizontalStrut(10));
        westBox.add(Box.createGlue());

		Box eastBox = new Box(BoxLayout.X_AXIS);
		eastBox.add(Box.createHorizontalStrut(10));
        eastBox.add(Box.createGlue());

		Box buttonBox = new Box(BoxLayout.X_AXIS);

        JButton okButton = new JButton  (SpadUtils.getLang("deconnectSession"));
		JButton updateButton = new JButton  (SpadUtils.getLang("refresh"));
		buttonBox.add(Box.createGlue());
		buttonBox.add(updateButton);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(okButton);
		buttonBox.add(Box.createHorizontalStrut(10));


		//titre de la table des sessions
		Box titleBox = new Box(BoxLayout.X_AXIS);
		JLabel titleLabel = new JLabel(SpadUtils.getLang("sessionTable") + " : ");
		JButton selectAllButton =  new JButton  (SpadUtils.getLang("all/none"));
		titleBox.add(Box.createHorizontalStrut(5));
		titleBox.add(titleLabel);
		titleBox.add(Box.createGlue());
		titleBox.add(selectAllButton);
		titleBox.add(Box.createHorizontalStrut(10));

		// panel de la table
        JScrollPane jScrollPane = new JScrollPane(table);
		jScrollPane.setBackground(Color.white);
        jScrollPane.getViewport().setBackground(Color.white);
		jScrollPane.setOpaque(false) ;
		Box boxjScrollPane = new Box(BoxLayout.Y_AXIS);
		boxjScrollPane.setBackground(Color.white);
		boxjScrollPane.add(jScrollPane);
		boxjScrollPane.setOpaque(false) ;

		//panel de l'image de fond
		Box panelTabImageBox = new Box(BoxLayout.X_AXIS);
		labelImage = new JLabel();
		labelImage.setIcon(cavalier);
		labelImage.setOpaque(false) ;

		panelTabImageBox.add(Box.createGlue());
		panelTabImageBox.add(labelImage);
		panelTabImageBox.add(Box.createGlue());

		panelTab.add(titleBox,BorderLayout.NORTH);
		panelTab.add(eastBox,BorderLayout.EAST);
		panelTab.add(westBox,BorderLayout.WEST);
		panelTab.add(boxjScrollPane,BorderLayout.CENTER);
		panelTab.add(buttonBox,BorderLayout.SOUTH);

		panelImage = new JPanel();
		panelImage.setBackground(Color.white);
		// OverlayLayout stacks both children in the same area; panelTab, added first, paints above
		// the image box, and being non-opaque lets the image show behind the table.
		panelImage.setLayout(new OverlayLayout(panelImage));
		panelImage.add(panelTab);
		panelTab.setOpaque(false) ;
		panelImage.add(panelTabImageBox);

		contentPane.add(panelImage,BorderLayout.CENTER);
		contentPane.setPreferredSize(new Dimension(150, 170));

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				okButton_actionPerformed();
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
		// F5 fires the same listener as the refresh button whenever the window containing it has
		// focus.
		updateButton.registerKeyboardAction(updateLis,KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0),JComponent.WHEN_IN_FOCUSED_WINDOW);
		updateButton.addActionListener(updateLis);
		
		selectAllButton.addActionListener(new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				selectAllButton_actionPerformed();
			}
		});
	}


	// création du model de la table des sessions
	public  MyTableModel getModel()
	{
		String[] columnNames = {SpadUtils.getLang("id"),
				SpadUtils.getLang("clientName"),
				SpadUtils.getLang("connectionTime"),
				SpadUtils.getLang("deconnect?")};
		try
		{		
			String msg = SpadUtils.createXAction(adminLogin, adminPass, "ListSession");
			ParserSpadMSG parser = new ParserSpadMSG(SpadUtils.converse(server,port, msg));// on envoi au serveur de spad et on récupere sa réponse dans un buffer
			statusBar.setRunning(parser.getXPathText("running"));
			// Each session row from the reply holds the client name at index 0, the id at index 1
			// and the connection time at index 2; the loop below reorders them to match the column
			// headers, so a reply row {name, 12, time} becomes {12, name, minutes, false}.
			Object[][] values = parser.getArgAndValue("//listSession/session");
			if(values != null)
			{
				Object[][] rowData = new Object[values.length][4];
				for (int i = 0 ; i < values.length;i++)
				{
					rowData[i][0] = values[i][1];
					rowData[i][1] = values[i][0];
					rowData[i][2] = SpadUtils.getTimeInMinute(values[i][2]);
					// The tick column starts cleared; okButton_actionPerformed and
					// selectAllButton_actionPerformed cast this column to Boolean.
					rowData[i][3] = new Boolean(false) ;
				}
				// Only reached when sessions were returned; the other two paths write their own
				// message, so every call to getModel overwrites resultField.
				resultField.setText(parser.getStatus()+"  ["+parser.getStatusNum()+"]");
				return new MyTableModel (rowData, columnNames);
			} 
			else 
			{
				resultField.setText(SpadUtils.getLang("NoActiveSession"));
				return new MyTableModel(null, columnNames);
			}

		}
		catch (Exception e)
		{
			resultField.setText(SpadUtils.getLang("ErrorRetreivingSessionList") + " : " + e);
			return new MyTableModel(null, columnNames);
		}
	}

	/**
	  Action du bouton Déconnecter
	 */

	public void okButton_actionPerformed() {
		contentPane.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
			Vector idSessionToKill = new Vector ();
			for(int i =0 ; i < table.getRowCount() ; i++)
			{
				// The cast relies on getModel having put a Boolean in column 3 of every row.
				Boolean b = (Boolean) table.getValueAt(i,3);
				if(b.booleanValue() == true)
				{
					idSessionToKill.add(table.getValueAt(i,0));
				}
			}
			String[] ids = new String[idSessionToKill.size()];
			int i =0;
			Enumeration theIds = idSessionToKill.elements();
			while(theIds.hasMoreElements()){
				// Ids are cast to String as they came from the parsed reply; a non-String value
				// would throw ClassCastException outside the try below.
				ids[i]=(String)theIds.nextElement();
				i++;
			}
			// With nothing ticked, no message is sent and the table is left as it is.
			if(ids.length==0){
				// do nothing
			}
			else {
				try 
				{
					//Création du message
					String msg = createDeconnectSession(adminLogin, adminPass, ids);
					//Envoi du message et récupération de la réponse
					ParserSpadMSG parser = new ParserSpadMSG(SpadUtils.converse(server,port,  msg));// on envoi au serveur de spad et on récupere sa réponse dans un buffer
					statusBar.setRunning(parser.getXPathText("running"));
					// The refresh runs before the status is written, because getModel sets
					// resultField itself; this order leaves the disconnect reply's status visible
					// rather than the list reply's.
					updateButton_actionPerformed();
					resultField.setText(parser.getStatus()+"  ["+parser.getStatusNum()+"]");
				} 
				catch (Exception e1) 
				{
					resultField.setText(SpadUtils.getLang("ErrorKillSession") + " : " + e1);
				}

			}

			contentPane.setCursor(Cursor.getDefaultCursor());
	}

	/**
	  Action du bouton Update
	 */
	public void updateButton_actionPerformed()
	{
		contentPane.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
		// Replacing the model discards any ticks the user had set.
		table.setModel(getModel());
		contentPane.repaint();
		contentPane.setCursor(Cursor.getDefaultCursor());
	}


	/**
	  Action du bouton Select All
	 */
	public void selectAllButton_actionPerformed()
	{
		// Ticks every row, or clears them all when every row is already ticked.
		boolean allTicked = true;
		for(int i =0 ; i < table.getRowCount() ; i++)
		{
			// A single unticked row makes allTicked false for good; on an empty table it stays
			// true and the second loop has no rows to change.
			allTicked = allTicked && ((Boolean) table.getValueAt(i,3)).booleanValue();
		}
		for(int i =0 ; i < table.getRowCount() ; i++)
		{
			// For example, ticks {true, false, true} give allTicked false, so every row is ticked;
			// ticks {true, true} clear both.
			if(allTicked)
			{
				table.setValueAt(new Boolean(false),i,3);
			}
			else 
			{
				table.setValueAt(new Boolean(true),i,3);
			}
		}
	}

	/**
	  Méthode qui crée le message a envoyer au serveur

	 */
	protected  String createDeconnectSession (String adminLogin,String adminPass, String[] lesIdSession){
		// Ouverture du message
		String sessionMessage = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"+ //$NON-NLS-1$
		"<spadMSG versionProtocole=\"1.0\">";//$NON-NLS-1$

		// l'utilisateur
		if (adminLogin!=null && adminPass!=null){
			// The user block is written only when both login and password are non-null; otherwise
			// the message carries no credentials at all.
			sessionMessage +="<user>"+ //$NON-NLS-1$
			//-------------------
			"<login><![CDATA["+adminLogin+"]]></login>" ;//$NON-NLS-1$
				sessionMessage +="<password><![CDATA["+adminPass+"]]></password>"+"</user>";//$NON-NLS-1$
			}
			//--------------------

			// Corps de la méthode : listSession

			// La liste des idSession à fermer
			if (lesIdSession!=null){
				sessionMessage +="<listSession>";
				for (int i=0;i< lesIdSession.length;i++){
					// Each id is wrapped in CDATA, so ids {"3","7"} yield two idSession elements
					// inside one listSession element; an empty array yields an empty listSession.
					sessionMessage +="<idSession><![CDATA["+lesIdSession[i]+"]]></idSession>";
				}
				sessionMessage +="</listSession>";
			}
			//---------------------

			// Fermeture du message en précisant la méthode appelée
			sessionMessage +="<action>DeconnectSession</action></spadMSG>"; //$NON-NLS-1$

			// The string is plain concatenation, so the caller gets the whole request with the
			// DeconnectSession action as its last element.
			return sessionMessage;
	}

}

/*
 * Shows a Swing panel for viewing, saving, refreshing and deleting one client profile on a server,
 * where the profile is the tree node handed in by the caller. The caller supplies the node,
 * server, port, admin credentials, image and status bar first, then calls createPanel once to
 * build the widgets and wire the buttons, and then getPanel each time the panel is shown. Every
 * server exchange builds a spadMSG XML string, sends it through SpadUtils.converse, parses the
 * reply with ParserSpadMSG, and writes the status text and number into the result field. The text
 * on the save button, set from the reply's running flag, later decides whether saving sends
 * UpdateProfile or SaveProfile.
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
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;

/**
 * Apart from thisNode, all state lives in static fields, so every instance shares one set of
 * widgets, one connection setting and one remembered browse folder, and the last createPanel call
 * decides which widgets the others see.
 */
public class ModifProfile implements AdminActionInterface
{
    /**
     * The profile's node in the admin tree; its name is the profile name sent to the server, and
     * saving renames it.
     */
    MyTreeNode thisNode;
    /**
     * Parsed from text by setPort or setAll, so a non-numeric value throws NumberFormatException
     * there rather than at send time.
     */
    static int port;
    static String server;
    static String adminLogin, adminPass;
    /**
     * Drawn behind the form by createPanel, so it must be set through setAll before createPanel
     * runs to appear.
     */
    static ImageIcon cavalier = null;
    static SpadStatusBar statusBar;
    static JPanel contentPane, centerPane, panelImage;
    static JLabel profileNameLabel;
    static JTextField nameField;
    static JComboBox OSLocalBox;
    static JTextField basesDirField;
    static JButton buttonBasesDir;
    static JTextField modelDirField;
    static JButton buttonModelDir;
    static JTextField filDirField;
    static JButton buttonFilDir;
    static JTextField tmpDirField;
    static JButton buttonTmpDir;
    static JTextField importDirField;
    static JButton buttonImportDir;
    static JButton saveProfilButton;
    static JButton deleteProfilButton;
    static JTextField resultField;
    static JLabel infoLabel2, infoLabel1;
    static JLabel labelImage;
	/**
	 * Folder where the next directory browse starts when the field being browsed does not name an
	 * existing path; it starts as the profile directory and then follows the parent of each chosen
	 * path.
	 */
	static String recentPath;
//-----------------------------------------------
    public void setRoot(MyTreeNode root)
    {
        // Only the node is replaced here, so a panel already built keeps the old name in its label
        // and login field until getPanel reloads them.
        thisNode = root;
    }

    public void setPort(String port2)
    {
        // Integer.parseInt accepts only a plain decimal string, so a value like "8080 " with a
        // trailing space throws NumberFormatException.
        port = Integer.parseInt(port2);
    }

    /**
     * Must run before createPanel, which reads the node name and the image, and before any
     * request, since every request uses the server, port and credentials stored here.
     */
    public void setAll(MyTreeNode root, String port2, String server,
                       String adminLogin, String adminPass, ImageIcon cavalier,
                       SpadStatusBar statusBar)
    {
        thisNode = root;
        port = Integer.parseInt(port2);
        this.server = server;
        this.adminLogin = adminLogin;
        this.adminPass = adminPass;
        this.cavalier = cavalier;
        this.statusBar = statusBar;
    }
//-----------------------------------------------

    protected void setPanelMode(ParserSpadMSG dataParser) throws
        javax.xml.transform.TransformerException
    {
        // Both flags come from the last reply; anything other than "yes", ignoring case, counts as
        // not running, so a missing flag drops to the else branch.
        if (dataParser.getXPathText("running").equalsIgnoreCase("yes"))
        {
            // Renaming the button also switches what a later click sends, because
            // saveProfilButton_actionPerformed compares this exact text to choose UpdateProfile.
            saveProfilButton.setText(SpadUtils.getLang("refresh"));
            deleteProfilButton.setEnabled(false);
			if (dataParser.getXPathText("connected").equalsIgnoreCase("yes"))
            {
			    infoLabel1.setText(SpadUtils.getLang("ModifProfileLine1Yes"));
			    infoLabel2.setText(SpadUtils.getLang("ModifProfileLine2Yes"));
            	// While the client is running and connected, neither save nor delete can be
            	// clicked, leaving the panel read-only until the state changes and getPanel is
            	// called again.
            	saveProfilButton.setEnabled(false);
			}
			else
			{
			    infoLabel1.setText(SpadUtils.getLang("ModifProfileLine1No"));
			    infoLabel2.setText(SpadUtils.getLang("ModifProfileLine2No"));
            	saveProfilButton.setEnabled(true);
			}
		}
        else
        {
			infoLabel1.setText(SpadUtils.getLang("ModifProfileLine1Dec"));
			// A blank rather than empty text keeps the label's row height, so the layout does not
			// shift when the second line has nothing to say.
			infoLabel2.setText("  ");
            saveProfilButton.setText(SpadUtils.getLang("save"));
            saveProfilButton.setEnabled(true);
            deleteProfilButton.setEnabled(true);
        }
    }

	protected void setOSLocalBox(String OSName)
	{
		// Matches only the three names loaded into the box in createPanel, ignoring case and
		// surrounding spaces; any other value leaves the previous selection in place, so an
		// unknown OS silently shows whatever was selected last.
		if (OSName.trim().equalsIgnoreCase("Windows 2000"))
		{
			OSLocalBox.setSelectedItem("Windows 2000");
		}
		if (OSName.trim().equalsIgnoreCase("Windows 98"))
		{
			OSLocalBox.setSelectedItem("Windows 98");
		}
		if (OSName.trim().equalsIgnoreCase("Windows XP"))
		{
			OSLocalBox.setSelectedItem("Windows XP");
		}
	}

//-----------------------------------------------

    public JComponent getPanel()
    {
        String usersInputSocket, replySocket, resultText;
        ParserSpadMSG dataParser;

        // Cleared first so a slow or failing request never leaves the result of an earlier
        // exchange on screen.
        resultField.setText("");
        try
        {
            // createPanel must have run, since this uses resultField and the other widgets it
            // creates.
            usersInputSocket = createGetProfile(adminLogin, adminPass, thisNode.getName());

            // Send the data and get the result back
            replySocket = SpadUtils.converse(server, port, usersInputSocket);
            dataParser = new ParserSpadMSG(replySocket);

			// The status bar is updated from every reply, even a failed one, so it tracks the
			// server's running flag whether or not the profile loaded.
			SpadStatusBar.setRunning(dataParser.getXPathText("running"));

            // Success is judged only by the last digit of the status number: "0" or "100" loads
            // the fields, "101" leaves them as they were, holding the previous profile or the
            // "default" placeholders.
            if (dataParser.getStatusNum().endsWith("0"))
            {
                nameField.setText(dataParser.getXPathText("profile/userName"));
                // The red title follows the login name from the server rather than the tree node's
                // name, so the two can differ until the profile is saved.
                profileNameLabel.setText(nameField.getText());
				setOSLocalBox(dataParser.getXPathText("profile/OSLocal"));
				basesDirField.setText(dataParser.getXPathText("profile/basesDir"));
                modelDirField.setText(dataParser.getXPathText("profile/modelDir"));
                filDirField.setText(dataParser.getXPathText("profile/filDir"));
                tmpDirField.setText(dataParser.getXPathText("profile/tmpDir"));
                importDirField.setText(dataParser.getXPathText("profile/importDir"));
            }
            // Modifie le statut de la fenetre en fonction du retour
            setPanelMode(dataParser);
			resultText = dataParser.getStatus() + "  [" +
    		                    dataParser.getStatusNum() + "]";
        }
        catch (Exception ex)
        {
            // Any failure in building, sending or parsing lands here, including a null from
            // getXPathText, and the exception text is appended so the cause shows in the result
            // field.
            resultText = SpadUtils.getLang("ProfileFileNotRead") + " : " + ex;
        }

        resultField.setText(resultText);
        return contentPane;
    }

    public void createPanel()
    {
		// Seeds the browse start folder; it resets on every createPanel call, which discards the
		// folder remembered from earlier browsing.
		recentPath = SpadUtils.getProfileDirectory();

        contentPane = new JPanel();
		contentPane.setBackground(Color.white);
		contentPane.setLayout(new BorderLayout());
        centerPane = new JPanel();
        // A single column with zero meaning as many rows as needed; GridLayout gives every child
        // the same height, so each vertical strut below takes a full row rather than its nominal
        // height.
        centerPane.setLayout(new GridLayout(0, 1));
        Box boxH0 = new Box(BoxLayout.X_AXIS);
        JLabel resultLabel = new JLabel(SpadUtils.getLang("result") + " : ");
        resultField = new JTextField();
        boxH0.add(resultLabel);
        boxH0.add(resultField);
        contentPane.add(boxH0, BorderLayout.SOUTH);
		// Reset after the image panel is added below, with the same value.
		contentPane.setPreferredSize(new Dimension(150, 170));
        //----------------------------------------------------------------------------

        Box boxHA = new Box(BoxLayout.X_AXIS);
        JLabel titre = new JLabel(SpadUtils.getLang("generalParameters")+ " : ");
        titre.setFont(new Font(null, Font.BOLD, 12));
		profileNameLabel = new JLabel(thisNode.getName());
		profileNameLabel.setFont(new Font(null, Font.BOLD, 12));
		profileNameLabel.setForeground(Color.red);
		boxHA.add(Box.createGlue());
        boxHA.add(titre);
		boxHA.add(Box.createHorizontalStrut(2));
		boxHA.add(profileNameLabel);
        boxHA.add(Box.createGlue());

        Box boxH1 = new Box(BoxLayout.X_AXIS);
        JLabel nameLabel = new JLabel(SpadUtils.getLang("login") +" :");
        nameField = new JTextField(thisNode.getName(), 12);
		// A zero maximum width still lets the field grow to its preferred width of twelve columns
		// inside the box, while the height cap stops it from stretching to the grid row height.
		nameField.setMaximumSize(new Dimension(0,20));
        boxH1.add(Box.createGlue());
        boxH1.add(nameLabel);
        boxH1.add(Box.createHorizontalStrut(10));
        boxH1.add(nameField);
        boxH1.add(Box.createGlue());


        Box boxH2 = new Box(BoxLayout.X_AXIS);
        JLabel OSLabel = new JLabel(SpadUtils.getLang("OS") + " :");
        OSLocalBox = new JComboBox();
        // These three strings must stay identical to the ones setOSLocalBox tests, since that
        // method selects by equal string.
        OSLocalBox.addItem("Windows 2000");
        OSLocalBox.addItem("Windows 98");
        OSLocalBox.addItem("Windows XP");
        boxH2.add(Box.createGlue());
        boxH2.add(OSLabel);
        boxH2.add(Box.createHorizontalStrut(10));
        boxH2.add(OSLocalBox);
        boxH2.add(Box.createGlue());


        Box boxH3 = new Box(BoxLayout.X_AXIS);
        JLabel basesDirLabel = new JLabel(SpadUtils.getLang("basesDir") + " :");
        // "default" is the value shown until getPanel loads a profile; it also survives a failed
        // load and would be sent by a save.
        basesDirField = new JTextField("default", 20);
		basesDirField.setMaximumSize(new Dimension(0,20));
	    buttonBasesDir = new JButton("...");
        boxH3.add(Box.createGlue());
        boxH3.add(basesDirLabel);
        boxH3.add(Box.createHorizontalStrut(10));
        boxH3.add(basesDirField);
		boxH3.add(Box.createHorizontalStrut(10));
		boxH3.add(buttonBasesDir);
        boxH3.add(Box.createHorizontalStrut(20));

        Box boxH4 = new Box(BoxLayout.X_AXIS);
        JLabel modelDirLabel = new JLabel(SpadUtils.getLang("modelDir") + " :");
        modelDirField = new JTextField("default", 20);
		modelDirField.setMaximumSize(new Dimension(0,20));
		buttonModelDir = new JButton("...");
        boxH4.add(Box.createGlue());
        boxH4.add(modelDirLabel);
        boxH4.add(Box.createHorizontalStrut(10));
        boxH4.add(modelDirField);
		boxH4.add(Box.createHorizontalStrut(10));
		boxH4.add(buttonModelDir);
        boxH4.add(Box.createHorizontalStrut(20));


		Box boxH5 = new Box(BoxLayout.X_AXIS);
        JLabel filDirLabel = new JLabel(SpadUtils.getLang("filDir") + " :");
        filDirField = new JTextField("default", 20);
        filDirField.setMaximumSize(new Dimension(0,20));
        buttonFilDir = new JButton("...");
        boxH5.add(Box.createGlue());
		boxH5.add(filDirLabel);
        boxH5.add(Box.createHorizontalStrut(10));
        boxH5.add(filDirField);
        boxH5.add(Box.createHorizontalStrut(10));
        boxH5.add(buttonFilDir);
        boxH5.add(Box.createHorizontalStrut(20));

        // The import row is built before the temp row, and centerPane adds boxH7 before boxH6, so
        // import appears above temp on screen.
        Box boxH7 = new Box(BoxLayout.X_AXIS);
        JLabel importDirLabel = new JLabel(SpadUtils.getLang("importDir") + " :");
        importDirField = new JTextField("default", 20);
		importDirField.setMaximumSize(new Dimension(0,20));
		buttonImportDir = new JButton("...");
		boxH7.add(Box.createGlue());
        boxH7.add(importDirLabel);
        boxH7.add(Box.createHorizontalStrut(10));
        boxH7.add(importDirField);
		boxH7.add(Box.createHorizontalStrut(10));
		boxH7.add(buttonImportDir);
        boxH7.add(Box.createHorizontalStrut(20));


        Box boxH6 = new Box(BoxLayout.X_AXIS);
        JLabel tmpDirLabel = new JLabel(SpadUtils.getLang("tmpDir") + " :");
        tmpDirField = new JTextField("default", 20);
		tmpDirField.setMaximumSize(new Dimension(0,20));
        buttonTmpDir = new JButton("...");
       	boxH6.add(Box.createGlue());
        boxH6.add(tmpDirLabel);
        boxH6.add(Box.createHorizontalStrut(10));
        boxH6.add(tmpDirField);
		boxH6.add(Box.createHorizontalStrut(10));
		boxH6.add(buttonTmpDir);
        boxH6.add(Box.createHorizontalStrut(20));

		Box boxHB = new Box(BoxLayout.X_AXIS);
		// A single space rather than an empty string keeps the label's height so its row does not
		// collapse before setPanelMode fills it.
		infoLabel1 = new JLabel(" ");
		boxHB.add(Box.createGlue());
        boxHB.add(infoLabel1);
        boxHB.add(Box.createGlue());

		Box boxHC = new Box(BoxLayout.X_AXIS);
		infoLabel2 = new JLabel(" ");
		boxHC.add(Box.createGlue());
        boxHC.add(infoLabel2);
        boxHC.add(Box.createGlue());

		Box boxHD = new Box(BoxLayout.X_AXIS);
		deleteProfilButton = new JButton(SpadUtils.getLang("delete"));
		saveProfilButton = new JButton(SpadUtils.getLang("save"));
		boxHD.add(Box.createGlue());
		boxHD.add(deleteProfilButton);
		boxHD.add(Box.createHorizontalStrut(10));
        boxHD.add(saveProfilButton);
        boxHD.add(Box.createHorizontalStrut(20));

        centerPane.add(Box.createVerticalStrut(10));
        centerPane.add(boxHA);
        centerPane.add(Box.createVerticalStrut(10));
        centerPane.add(boxH1);
        centerPane.add(Box.createVerticalStrut(10));
        centerPane.add(boxH2);
        centerPane.add(Box.createVerticalStrut(10));
        centerPane.add(boxH3);
        centerPane.add(Box.createVerticalStrut(10));
        centerPane.add(boxH4);
        centerPane.add(Box.createVerticalStrut(10));
        centerPane.add(boxH5);
        centerPane.add(Box.createVerticalStrut(10));
        centerPane.add(boxH7);
        centerPane.add(Box.createVerticalStrut(10));
        centerPane.add(boxH6);
        centerPane.add(Box.createVerticalStrut(10));
        centerPane.add(boxHB);
        centerPane.add(boxHC);
        centerPane.add(Box.createVerticalStrut(5));
        centerPane.add(boxHD);
        centerPane.add(Box.createVerticalStrut(5));

	    Box labelBox = new Box(BoxLayout.X_AXIS);
		labelImage=new JLabel();
		labelImage.setIcon(cavalier);
		labelImage.setOpaque(false);
		labelBox.add(Box.createGlue());
		labelBox.add(labelImage);
        labelBox.add(Box.createGlue());

	    panelImage = new JPanel();
        panelImage.setBackground(Color.white);
		// OverlayLayout stacks both children over the same area; centerPane is added first, so it
		// paints on top, and setting it non-opaque lets the image in labelBox show through the
		// gaps of the form.
		panelImage.setLayout(new OverlayLayout(panelImage));
	    panelImage.add(centerPane);
		centerPane.setOpaque(false);
		panelImage.add(labelBox);

		contentPane.add(panelImage, BorderLayout.CENTER);
		contentPane.add(boxH0, BorderLayout.SOUTH);
		contentPane.setPreferredSize(new Dimension(150, 170));


		// The five browse listeners share one pattern: start in the field's own path if it exists
		// on this machine, otherwise in recentPath, then on a choice store the path in the field
		// and remember its parent. For example, picking "/data/bases" fills the field and sets
		// recentPath to "/data".
		buttonBasesDir.addActionListener
        (
                new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
						String ChosenPath;
						String RecentPathSpe;
						// An empty field or a path that does not exist locally falls back to
						// recentPath, so browsing always opens somewhere meaningful.
						if (new File(basesDirField.getText()).exists())
						{
							RecentPathSpe=basesDirField.getText();
						}
						else
						{
							RecentPathSpe=recentPath;
						}
						ChosenPath = SpadUtils.buttonPath_actionPerformed(RecentPathSpe, contentPane);
						// A null result means the user made no choice, and both the field and
						// recentPath are left unchanged.
						if (ChosenPath!=null)
						{
							recentPath = new File(ChosenPath).getParent();
							basesDirField.setText(ChosenPath);
						}
                    }
                }
        );

		buttonModelDir.addActionListener
        (
                new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
						String ChosenPath;
						String RecentPathSpe;
						if (new File(modelDirField.getText()).exists())
						{
							RecentPathSpe=modelDirField.getText();
						}
						else
						{
							RecentPathSpe=recentPath;
						}
						ChosenPath = SpadUtils.buttonPath_actionPerformed(RecentPathSpe, contentPane);
						if (ChosenPath!=null)
						{
							recentPath = new File(ChosenPath).getParent();
							modelDirField.setText(ChosenPath);
						}
                    }
                }
        );

		buttonFilDir.addActionListener
        (
                new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
						String ChosenPath;
						String RecentPathSpe;
						if (new File(filDirField.getText()).exists())
						{
							RecentPathSpe=filDirField.getText();
						}
						else
						{
							RecentPathSpe=recentPath;
						}
						ChosenPath = SpadUtils.buttonPath_actionPerformed(RecentPathSpe, contentPane);
						if (ChosenPath!=null)
						{
							recentPath = new File(ChosenPath).getParent();
							filDirField.setText(ChosenPath);
						}
                    }
                }
        );

		buttonImportDir.addActionListener
        (
                new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
						String ChosenPath;
						String RecentPathSpe;
						if (new File(importDirField.getText()).exists())
						{
							RecentPathSpe=importDirField.getText();
						}
						else
						{
							RecentPathSpe=recentPath;
						}
						ChosenPath = SpadUtils.buttonPath_actionPerformed(RecentPathSpe, contentPane);
						if (ChosenPath!=null)
						{
							recentPath = new File(ChosenPath).getParent();
							importDirField.setText(ChosenPath);
						}
                    }
                }
        );

		buttonTmpDir.addActionListener
        (
                new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
						String ChosenPath;
						String RecentPathSpe;
						if (new File(tmpDirField.getText()).exists())
						{
							RecentPathSpe=tmpDirField.getText();
						}
						else
						{
							RecentPathSpe=recentPath;
						}
						ChosenPath = SpadUtils.buttonPath_actionPerformed(RecentPathSpe, contentPane);
						if (ChosenPath!=null)
						{
							recentPath = new File(ChosenPath).getParent();
							tmpDirField.setText(ChosenPath);
						}
                    }
                }
        );

        //----------------------------------------------------------------------------

		saveProfilButton.addActionListener
        (
                new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // All work is done in the named method, which also runs on the Swing event
                        // thread, so the window stays blocked while the server answers.
                        saveProfilButton_actionPerformed();
                    }
                }
        );

        //----------------------------------------------------------------------------
		deleteProfilButton.addActionListener
        (
                new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        deleteProfilButton_actionPerformed();
                    }
                }
        );

   	}

    //----------------------------------------------------------------------------

    public void deleteProfilButton_actionPerformed()
    {
	    String usersInputSocket, replySocket, resultText;
	    ParserSpadMSG dataParser;

	    // The wait cursor is set before the dialog appears, so it stays up while the user decides;
	    // every path through this method resets it.
	    contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			Object[] options = { SpadUtils.getLang("delete"),
								 SpadUtils.getLang("cancel")
			                    };
			 // The options replace the standard buttons; picking the first one, delete, returns
			 // index 0, which equals OK_OPTION, while cancel returns 1 and closing the dialog
			 // returns CLOSED_OPTION, and neither deletes.
			 int result = JOptionPane.showOptionDialog(contentPane,
			                    SpadUtils.getLang("DeleteProfileDialog"),
								SpadUtils.getLang("DeleteProfile"),
			                    JOptionPane.YES_NO_OPTION,
			                    JOptionPane.WARNING_MESSAGE,
			                    null,
			                    options,
			                    options[0]);
			if (result == JOptionPane.OK_OPTION)
			{
				// The node leaves the tree before the request is sent, using the name it already
				// holds, so the name stays available for the message.
				thisNode.removeFromParent();

		    	try
		        {
		 			// The profile is named by the tree node, not by the login field, so an unsaved
		 			// edit of the name does not change which profile is deleted.
		 			usersInputSocket = createDeleteProfile(adminLogin, adminPass, thisNode.getName());

		            // Send the data and get the result back
		            replySocket = SpadUtils.converse(server, port, usersInputSocket);
		            dataParser = new ParserSpadMSG(replySocket);

					SpadStatusBar.setRunning(dataParser.getXPathText("running"));

		    		resultText = dataParser.getStatus() + "  [" +
		    		                    dataParser.getStatusNum() + "]";
		        }
		        catch (Exception ex)
		        {
		            // The early return skips replacing the form, so after a failed request the
		            // buttons and fields stay usable.
		            resultText = SpadUtils.getLang("FileNotErased") + " : " + ex;
		            resultField.setText(resultText);
					contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		            return;
		        }
		        // Reached whatever the status number is; the form is replaced below without
		        // checking for success.
		        resultField.setText(resultText);

				Box boxA = new Box(BoxLayout.X_AXIS);
				JLabel infoLabel = new JLabel(SpadUtils.getLang("PickAnotherNode"));
				infoLabel.setFont(new Font(null, Font.BOLD, 12));
				infoLabel.setForeground(Color.red);
				boxA.add(Box.createGlue());
                boxA.add(infoLabel);
                boxA.add(Box.createGlue());
				// Clearing the form removes every field and button, so nothing on this panel can
				// act on the deleted profile again; a later createPanel rebuilds them.
				centerPane.removeAll();
				centerPane.add(boxA, BorderLayout.CENTER);
				// Repaints the whole window, as the save does, so the tree drops the deleted node.
				contentPane.getTopLevelAncestor().repaint();
			}
		contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

    //----------------------------------------------------------------------------
	public void saveProfilButton_actionPerformed()
    {
        String usersInputSocket, replySocket, resultText;
		String usersInputProfil;
		ParserSpadMSG dataParser;

        // Stores the data from the GUI
		contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// All values are read before any check, so the fields are sampled in one pass and later
		// edits while the request runs do not affect it.
		String name = nameField.getText();
        String OS = (String) OSLocalBox.getSelectedItem();
		String basesDir = basesDirField.getText();
        String modelDir = modelDirField.getText();
        String filDir = filDirField.getText();
        String tmpDir = tmpDirField.getText();
        String importDir = importDirField.getText();

        // Check user's inputs for errors
        if (name.length() == 0)
        {
            resultField.setText(SpadUtils.getLang("ErrorCheckUserName"));
			contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        // A JComboBox returns null only when nothing is selected; after createPanel the first item
        // is selected, so this guards against a box with its selection cleared.
        if (OS == null)
        {
            resultField.setText(SpadUtils.getLang("ErrorCheckOS"));
			contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        if (basesDir.length() == 0)
        {
            resultField.setText(SpadUtils.getLang("ErrorCheckBasesDir"));
			contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        if (modelDir.length() == 0)
        {
            resultField.setText(SpadUtils.getLang("ErrorCheckModelesDir"));
			contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        if (filDir.length() == 0)
        {
            resultField.setText(SpadUtils.getLang("ErrorCheckFilDir"));
			contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        if (importDir.length() == 0)
        {
            resultField.setText(SpadUtils.getLang("ErrorCheckImportDir"));
			contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        if (tmpDir.length() == 0)
        {
            resultField.setText(SpadUtils.getLang("ErrorCheckTmpDir"));
			contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }

		try
        {
                // The mode comes from setPanelMode: with the client running the button reads
                // "refresh" and the fields are sent as separate profile elements; otherwise a
                // whole profile file is built and sent for storage.
                if (saveProfilButton.getText().equalsIgnoreCase(SpadUtils.getLang("refresh")))
                {
                    usersInputSocket = createUpdateProfile(adminLogin,
                                                           adminPass,
                                                           name, OS,
                                                           basesDir,
                                                           modelDir,
                                                           filDir,
                                                           tmpDir,
                                                           importDir
                                                           );
                }
                else
                {
                    // The profile file is built as its own XML document, with its own declaration,
                    // and each value passes through ConfigGal.commentCdata before being placed in
                    // its element; the element order here puts tmpDir before importDir.
                    usersInputProfil =
                            "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n" +
                            "<clientProfile>\n" +
                            "\t<userName>" + ConfigGal.commentCdata(name) + "</userName>\n" +
                            "\t<OSLocal>" + ConfigGal.commentCdata(OS) + "</OSLocal>\n" +
                            "\t<basesDir>" + ConfigGal.commentCdata(basesDir) + "</basesDir>\n" +
                            "\t<modelDir>" + ConfigGal.commentCdata(modelDir) + "</modelDir>\n" +
                    		"\t<filDir>" + ConfigGal.commentCdata(filDir) + "</filDir>\n" +
                    		"\t<tmpDir>" + ConfigGal.commentCdata(tmpDir) + "</tmpDir>\n"  +
                    		"\t<importDir>" + ConfigGal.commentCdata(importDir) + "</importDir>\n"  +
                            "</clientProfile>\n";

                    usersInputSocket = createSaveProfile(adminLogin,
                                                         adminPass,
                                                         name,
                                                         usersInputProfil);
                }

                // Used by both modes; a reply of any status counts as done, and the node is
                // renamed below without checking the status number.
                replySocket = SpadUtils.converse(server, port, usersInputSocket);
                dataParser = new ParserSpadMSG(replySocket);

				SpadStatusBar.setRunning(dataParser.getXPathText("running"));

                resultText = dataParser.getStatus() + "  [" +
                              dataParser.getStatusNum() +
                              "]";
                resultField.setText(resultText);

                profileNameLabel.setText(name);

				// Renames the tree node to the login field, so later get and delete requests use
				// the new name; the repaint lets the tree redraw the label.
				thisNode.setName(name);
                contentPane.getTopLevelAncestor().repaint();

    	    }
    	    catch (Exception ex)
    	    {
    	        // On any failure the label and node keep their old name, since the rename comes
    	        // after the exchange.
    	        resultText = SpadUtils.getLang("FileNotSaved") + " : " + ex;
    	        resultField.setText(resultText);
    	    }
			contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    	}

	//----------------------------------------------------------------------------

	public String createUpdateProfile(String login,
	                             String pass,
	                             String name,
     	                         String OS,
								 String basesDir,
								 String modelDir,
								 String filDir,
								 String tmpDir,
	                             String importDir)
	{

		// Builds the UpdateProfile request by appending fields in order; each null argument drops
		// its element entirely, so the server sees it missing rather than empty. Every value
		// passes through cdata so a "]]>" inside it cannot close the CDATA section early.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" +
	                  "<spadMSG versionProtocole=\"1.0\">";
		xml += "<user>";
		if (login != null)
		{
			xml += "<login><![CDATA[" + cdata(login) + "]]></login>";
		}
		if (pass != null)
		{
			xml += "<password><![CDATA[" + cdata(pass) + "]]></password>";
		}
		xml += "</user>";

		xml += "<profile>";
		if (name != null)
		{
			xml += "<userName><![CDATA[" + cdata(name) + "]]></userName>";
		}
		if (OS != null)
		{
			xml += "<OSLocal><![CDATA[" + cdata(OS) + "]]></OSLocal>";
		}
		if (basesDir != null)
		{
			xml += "<basesDir><![CDATA[" + cdata(basesDir) + "]]></basesDir>";
		}
		if (modelDir != null)
		{
			xml += "<modelDir><![CDATA[" + cdata(modelDir) + "]]></modelDir>";
		}
		if (filDir != null)
		{
			xml += "<filDir><![CDATA[" + cdata(filDir) + "]]></filDir>";
		}
		if (importDir != null)
		{
			xml += "<importDir><![CDATA[" + cdata(importDir) + "]]></importDir>";
		}
		if (tmpDir != null)
		{
			xml += "<tmpDir><![CDATA[" + cdata(tmpDir) + "]]></tmpDir>";
		}
		xml += "</profile>";

		// The action element comes last and names the operation; the same layout with different
		// actions is used by the three other builders.
		xml += "<action>UpdateProfile</action>" + "</spadMSG>";
	            return xml;
	}
	//----------------------------------------------------------------------------

	public String createSaveProfile(String login,
	                             String pass,
	                             String name,
	                             String profile)
	{

		// Unlike the update message, the profile name goes in profileName at top level and the
		// whole profile file rides in fileContent.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" +
	                  "<spadMSG versionProtocole=\"1.0\">";
		xml += "<user>";
		if (login != null)
		{
			xml += "<login><![CDATA[" + cdata(login) + "]]></login>";
		}
		if (pass != null)
		{
			xml += "<password><![CDATA[" + cdata(pass) + "]]></password>";
		}
		xml += "</user>";
		if (name != null)
		{
			xml += "<profileName><![CDATA[" + cdata(name) + "]]></profileName>";
		}
		if (profile != null)
		{xml += "<fileContent><!--" + profile + "--></fileContent>";}
		xml += "<action>SaveProfile</action>" + "</spadMSG>";
	            return xml;
	}
	//----------------------------------------------------------------------------

	protected String createDeleteProfile(String login,
	                             String pass,
	                             String name)
	{
		// Same user block as the other builders, followed by the profile name and the
		// DeleteProfile action; a null name sends a request that names no profile.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" +
	                  "<spadMSG versionProtocole=\"1.0\">";
		xml += "<user>";
		if (login != null)
			{xml += "<login><![CDATA[" + cdata(login) + "]]></login>";}
		if (pass != null)
			{xml += "<password><![CDATA[" + cdata(pass) + "]]></password>";}
		xml += "</user>";
		if (name != null)
			{xml += "<profileName><![CDATA[" + cdata(name) + "]]></profileName>";}
		xml += "<action>DeleteProfile</action>" + "</spadMSG>";
	            return xml;
	}
	//----------------------------------------------------------------------------

	protected String createGetProfile(String login,
	                             String pass,
	                             String name)
	{
		// Identical in shape to the delete request except for the action, so the server tells them
		// apart only by the action element.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" +
	                  "<spadMSG versionProtocole=\"1.0\">";
		xml += "<user>";
		if (login != null)
			{xml += "<login><![CDATA[" + cdata(login) + "]]></login>";}
		if (pass != null)
			{xml += "<password><![CDATA[" + cdata(pass) + "]]></password>";}
		xml += "</user>";
		if (name != null)
			{xml += "<profileName><![CDATA[" + cdata(name) + "]]></profileName>";}
		xml += "<action>GetProfile</action>" + "</spadMSG>";
	            return xml;
	}

	/**
	 * Splits every "]]>" across two CDATA sections so the text inside stays literal. For example
	 * "a]]>b" becomes "a]]]]><![CDATA[>b", which a parser reads as "a]]" from the first section
	 * and ">b" from the second, giving back "a]]>b". The value must not be null; the builders
	 * check that before calling.
	 */
	private static String cdata(String value)
	{
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	//----------------------------------------------------------------------------
}

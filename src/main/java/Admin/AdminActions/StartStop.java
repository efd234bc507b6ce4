/*
 * Builds and drives a Swing admin panel that starts or stops a remote server by sending XML action
 * messages over SpadUtils.converse and showing the reply. Every field is static, so all instances
 * share one panel, one connection target and one set of credentials. setAll (or setRoot and
 * setPort) must run before createPanel, because createPanel reads the icon once, and createPanel
 * must run before getPanel or any handler, since they use the widgets it creates. Each button
 * handler sends its request, writes the status or error into responseField, then calls
 * testServerRunning to refresh the shared running flag on SpadStatusBar.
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
import java.net.ConnectException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;

public class StartStop implements AdminActionInterface
{
        /**
         * Static, so a later setAll call from any instance replaces the target server, port and
         * credentials used by every handler.
         */
        static MyTreeNode thisNode;
        static int port;
        static String server;
        static String adminLogin;
        static String adminPass;
        static ImageIcon cavalier = null;
        static SpadStatusBar statusBar;
        static JPanel contentPane, panelImage;
        static JTextField configField, delayField, responseField;
        static JComboBox shutdownBox;
        static String recentPath;
        static JLabel labelImage;

        public void setRoot(MyTreeNode root)
        {
                thisNode = root;
        }

        public void setPort(String port_)
        {
                // Integer.parseInt throws NumberFormatException for non-numeric text, leaving the
                // previous port in place.
                port = Integer.parseInt(port_);
        }

        public void setAll(MyTreeNode root, String port_, String server_, String login, String password, ImageIcon cav, SpadStatusBar bar)
        {
                thisNode = root;
                // The port is parsed first, so a bad port string throws before any of the later
                // fields are assigned.
                port = Integer.parseInt(port_);
                server = server_;
                adminLogin = login;
                adminPass = password;
                // Only read when createPanel builds labelImage; changing it afterwards does not
                // update an already built panel.
                cavalier = cav;
                statusBar = bar;
        }

        public JComponent getPanel()
        {
                // Clears the previous result each time the panel is shown; throws
                // NullPointerException if createPanel has not run yet.
                responseField.setText("");
                return contentPane;
        }

        public void createPanel()
        {
                recentPath = SpadUtils.getDataDirectory();

                contentPane = new JPanel();
                contentPane.setBackground(Color.WHITE);
                contentPane.setLayout(new BorderLayout());
                contentPane.setPreferredSize(new Dimension(150, 170));

                JPanel panelLabelField = new JPanel();
                panelLabelField.setBackground(Color.BLUE);
                // One column with as many rows as needed, so every strut and box below gets an
                // equal-height cell in the order added.
                panelLabelField.setLayout(new GridLayout(0, 1));

                Box labelConfigBox = new Box(BoxLayout.X_AXIS);
                JLabel labelConfig = new JLabel(SpadUtils.getLang("startServer") + " : ");
                labelConfig.setFont(new Font(null, Font.BOLD, 12));
                labelConfigBox.add(Box.createHorizontalStrut(20));
                labelConfigBox.add(labelConfig);
                labelConfigBox.add(Box.createGlue());

                Box buttonsBox1 = new Box(BoxLayout.X_AXIS);
                JButton startButton = new JButton(SpadUtils.getLang("startServer"));

                buttonsBox1.add(Box.createGlue());
                buttonsBox1.add(startButton);
                buttonsBox1.add(Box.createGlue());

                Box labelDelayBox = new Box(BoxLayout.X_AXIS);
                JLabel labelDelay = new JLabel(SpadUtils.getLang("stopServer") + " : ");
                labelDelay.setFont(new Font(null, Font.BOLD, 12));
                labelDelayBox.add(Box.createHorizontalStrut(20));
                labelDelayBox.add(labelDelay);
                labelDelayBox.add(Box.createGlue());

                Box shutdownModeBox = new Box(BoxLayout.X_AXIS);
                JLabel labelShutdown = new JLabel(SpadUtils.getLang("serverStopMode") + " : ");
                shutdownBox = new JComboBox();
                shutdownBox.addItem(SpadUtils.getLang("gracefullyMode"));
                shutdownBox.addItem(SpadUtils.getLang("directMode"));
                // Caps the combo box height at 20 pixels so BoxLayout does not stretch it to the
                // full grid cell height.
                shutdownBox.setMaximumSize(new Dimension(0, 20));

                shutdownModeBox.add(Box.createGlue());
                shutdownModeBox.add(labelShutdown);
                shutdownModeBox.add(Box.createHorizontalStrut(10));
                shutdownModeBox.add(shutdownBox);
                shutdownModeBox.add(Box.createHorizontalStrut(20));

                Box delayFieldBox = new Box(BoxLayout.X_AXIS);
                JLabel labelDelayField = new JLabel(SpadUtils.getLang("timeOut") + " : ");
                // The default timeout text "5" is sent to the server exactly as typed; nothing
                // here checks that it is a number.
                delayField = new JTextField("5", 12);
                delayField.setHorizontalAlignment(JTextField.RIGHT);
                delayField.setMaximumSize(new Dimension(0, 20));

                delayFieldBox.add(Box.createGlue());
                delayFieldBox.add(labelDelayField);
                delayFieldBox.add(Box.createHorizontalStrut(10));
                delayFieldBox.add(delayField);
                delayFieldBox.add(Box.createHorizontalStrut(20));

                Box buttonsBox2 = new Box(BoxLayout.X_AXIS);
                JButton stopButton = new JButton(SpadUtils.getLang("stopServer"));

                buttonsBox2.add(Box.createGlue());
                buttonsBox2.add(stopButton);
                buttonsBox2.add(Box.createGlue());

                Box responseBox = new Box(BoxLayout.X_AXIS);
                JLabel labelResultat = new JLabel(SpadUtils.getLang("result") + " : ");
                responseField = new JTextField();

                responseBox.add(labelResultat);
                responseBox.add(responseField);

                panelLabelField.add(Box.createVerticalStrut(10));
                panelLabelField.add(labelConfigBox);
                panelLabelField.add(Box.createVerticalStrut(10));
                panelLabelField.add(buttonsBox1);
                panelLabelField.add(Box.createVerticalStrut(10));
                panelLabelField.add(labelDelayBox);
                panelLabelField.add(Box.createVerticalStrut(10));
                panelLabelField.add(shutdownModeBox);
                panelLabelField.add(Box.createVerticalStrut(10));
                panelLabelField.add(delayFieldBox);
                panelLabelField.add(Box.createVerticalStrut(10));
                panelLabelField.add(buttonsBox2);
                panelLabelField.add(Box.createVerticalStrut(10));

                Box imageBox = new Box(BoxLayout.X_AXIS);
                labelImage = new JLabel();
                labelImage.setIcon(cavalier);
                labelImage.setOpaque(false);

                imageBox.add(Box.createGlue());
                imageBox.add(labelImage);
                imageBox.add(Box.createGlue());

                panelImage = new JPanel();
                panelImage.setBackground(Color.WHITE);
                // OverlayLayout stacks both children in the same area; panelLabelField is added
                // first, so it sits above the image in z-order.
                panelImage.setLayout(new OverlayLayout(panelImage));
                panelImage.add(panelLabelField);
                // Making the control panel transparent hides its blue background and lets the
                // image underneath show through the controls.
                panelLabelField.setOpaque(false);
                panelImage.add(imageBox);

                contentPane.add(panelImage, BorderLayout.CENTER);
                contentPane.add(responseBox, BorderLayout.SOUTH);
                // Repeats the size set at creation, after all children are added.
                contentPane.setPreferredSize(new Dimension(150, 170));

                // Switching the stop mode only toggles whether the timeout field can be edited;
                // the mode is read again when Stop is pressed.
                shutdownBox.addActionListener(new ActionListener()
                {
                        public void actionPerformed(ActionEvent e)
                        {
                                shutdownBox_actionPerformed();
                        }
                });

                stopButton.addActionListener(new ActionListener()
                {
                        public void actionPerformed(ActionEvent e)
                        {
                                buttonStop_actionPerformed();
                        }
                });

                startButton.addActionListener(new ActionListener()
                {
                        public void actionPerformed(ActionEvent e)
                        {
                                buttonStart_actionPerformed();
                        }
                });
        }

        /**
         * Asks the server for its admin info and copies the text of its "running" element into
         * SpadStatusBar; on success responseField is left unchanged, so a start or stop result
         * stays visible.
         */
        public void testServerRunning()
        {
                // converse runs on the calling thread, which for the buttons is the Swing event
                // thread, so the wait cursor shows while the UI is blocked.
                contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                try {
                        String msg = SpadUtils.createXAction(adminLogin, adminPass, "TestAdminInfo");
                        String response = SpadUtils.converse(server, port, msg);
                        SpadStatusBar.setRunning((new ParserSpadMSG(response)).getXPathText("running"));
                } catch(ConnectException e)
                {
                        responseField.setText(SpadUtils.getLang("errorServerNotRespond"));
                } catch(Exception ioe)
                {
                        responseField.setText(SpadUtils.getLang("IOException") + " : " + ioe);
                }
                // Restored outside the try block so the cursor resets on both success and failure.
                contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Sends a shutdown request built from the selected mode and timeout, shows the reply
         * status with its number in brackets, then re-queries the running state.
         */
        public void buttonStop_actionPerformed()
        {
                contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                try {
                        // Direct mode (index 1) sends no timeout, so the server stops at once.
                        String msgStop = createShutDownMsg(adminLogin, adminPass, shutdownBox.getSelectedIndex() == 1 ? null : delayField.getText());
                        String response = SpadUtils.converse(server, port, msgStop);
                        ParserSpadMSG msgResult = new ParserSpadMSG(response);
                        // The running flag in the stop reply is applied first, then overwritten by
                        // testServerRunning, which reports the state after the call.
                        SpadStatusBar.setRunning(msgResult.getXPathText("running"));
                        responseField.setText(msgResult.getStatus() + "  [" + msgResult.getStatusNum()+"]");
                } catch(ConnectException e)
                {
                        responseField.setText(SpadUtils.getLang("errorServerNotRespond"));
                } catch(Exception ioe)
                {
                        responseField.setText(SpadUtils.getLang("IOException") + " : " + ioe);
                }
                // Runs even when the stop request failed; if the server is down, this second call
                // replaces the earlier error text with its own.
                testServerRunning();
                // testServerRunning has already restored the default cursor; this line keeps the
                // handler's own reset paired with its wait cursor.
                contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        /**
         * Unlike stop, the start request is built by SpadUtils.createXAction with the
         * "StartServer" action and carries no configuration file or timeout.
         */
        public void buttonStart_actionPerformed()
        {
                contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                try {
                        String msg = SpadUtils.createXAction(adminLogin, adminPass, "StartServer");
                        String response = SpadUtils.converse(server, port, msg);
                        ParserSpadMSG msgResult = new ParserSpadMSG(response);
                        SpadStatusBar.setRunning(msgResult.getXPathText("running"));
                        responseField.setText(msgResult.getStatus() + "  [" + msgResult.getStatusNum()+"]");
                } catch(ConnectException e)
                {
                        responseField.setText(SpadUtils.getLang("errorServerNotRespond"));
                } catch(Exception ioe)
                {
                        responseField.setText(SpadUtils.getLang("IOException") + " : " + ioe);
                }
                // Re-queries the state so the status bar shows whether the start actually took
                // effect.
                testServerRunning();
                contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }


        /**
         * Keeps the timeout field in step with the mode: index 0 allows editing, index 1 sends no
         * timeout, so the field is locked.
         */
        public void shutdownBox_actionPerformed()
        {
                int pos = shutdownBox.getSelectedIndex();
                switch(pos)
                {

                        case 0:
                                delayField.setEditable(true);
                        break;
                        case 1:
                                delayField.setEditable(false);
                        break;
                        // Covers any other index, such as -1 when nothing is selected, by leaving
                        // the field editable.
                        default:
                                delayField.setEditable(true);
                }
        }

        // Splits any "]]>" so the value cannot terminate its CDATA section early
        private static String cdata(String value)
        {
                // For example "a]]>b" becomes "a]]]]><![CDATA[>b", which a parser reads back as
                // the original five characters. A null value throws NullPointerException, so
                // callers check for null first.
                return value.replace("]]>", "]]]]><![CDATA[>");
        }

        /**
         * Builds a StartServer message in the same shape as createShutDownMsg, with an optional
         * configFile element in place of the timeout.
         */
        protected String createStartMsg(String adminLogin, String adminPass, String configFile)
        {
                String startMsg = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><spadMSG versionProtocole=\"1.0\">";
                // The user element is written only when both login and password are non-null; if
                // either is null, neither is sent.
                if(adminLogin != null && adminPass != null)
                startMsg = startMsg + "<user>"+ "<login><![CDATA[" + cdata(adminLogin) + "]]></login>" + "<password><![CDATA[" + cdata(adminPass) + "]]></password>" + "</user>";
                if(configFile != null)
                startMsg = startMsg + "<configFile><![CDATA[" + cdata(configFile) + "]]></configFile>";
                startMsg = startMsg +"<action>StartServer</action>" + "</spadMSG>";
                return startMsg;
        }

        /**
         * Builds the ShutDownServer message; for ("a", "b", "5") it yields the XML header, then a
         * user element holding login "a" and password "b", then a timeOut element holding "5", and
         * finally the action element.
         */
        protected String createShutDownMsg(String adminLogin, String adminPass, String timeOut)
        {
                // The header declares ISO-8859-1, so text passed through converse must match that
                // encoding for the declaration to hold.
                String stopMsg = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><spadMSG versionProtocole=\"1.0\">";
                if(adminLogin != null && adminPass != null)
                stopMsg = stopMsg + "<user>"+ "<login><![CDATA[" + cdata(adminLogin) + "]]></login>" + "<password><![CDATA[" + cdata(adminPass) + "]]></password>" + "</user>";
                // A null timeout, as sent in direct mode, leaves out the timeOut element entirely
                // rather than sending an empty one.
                if(timeOut != null)
                stopMsg = stopMsg + "<timeOut><![CDATA[" + cdata(timeOut) + "]]></timeOut>";
                stopMsg = stopMsg +"<action>ShutDownServer</action>" + "</spadMSG>";
                return stopMsg;
        }

}

/*
 * Drives the admin console end to end against a separate server process. startConsole writes the
 * settings into a temporary data folder, points spad.data at it, starts the server from
 * stubs/ServerStandIn.java, waits for its admin port, then runs AdminConsole.main and keeps the
 * showing frame and its tree. Most tests select tree nodes and press buttons found by their
 * language texts, through helpers that run on the event thread, then check screen fields, files in
 * the data folder and client sockets. All tests share the static frame, tree, ports and client
 * list, so reset restores a stopped server, fresh settings, no profiles and no licence before each
 * one.
 */
package Admin.AdminActions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Admin.AdminConsole;

import SpadObjects.MyTreeNode;
import SpadObjects.SpadStatusBar;

import SpadTools.SpadUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test per job of the console, through the console window as AdminConsole.main builds it,
 * against the server stand-in started on a temporary data folder; then the rules the jobs rest on.
 */
public class JobsTest {

	/**
	 * Temporary data folder: the console reads it through spad.data and the server process gets
	 * its path as an argument, so both see the same XML files.
	 */
	static File data;
	/**
	 * Both ports are picked free at start and written into the settings: adminPort carries the
	 * admin requests of the console and send, clientPort carries the sessions opened by client.
	 */
	static int adminPort, clientPort;
	static Process standIn;
	static AdminConsole frame;
	static JTree tree;
	/**
	 * Sockets opened by client; reset closes and clears them so one test's sessions cannot show up
	 * in the next.
	 */
	static List<Socket> clients = new ArrayList<Socket>();

	@BeforeClass
	public static void startConsole() throws Exception {
		data = Files.createTempDirectory("spad").toFile();
		adminPort = freePort();
		clientPort = freePort();
		writeSettings();
		// Set before AdminConsole.main and before the first getLang, because getIni and every
		// folder helper read this property to find the data folder.
		System.setProperty("spad.data", data.getPath());
		// Launches the java of the running JDK on the source file, with the data folder as its one
		// argument; inheritIO sends the server's output to the test log.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ServerStandIn.java", data.getPath()).inheritIO().start();
		// Polls every 200 ms for up to 60 s; the loop ends on the first connection the admin port
		// accepts.
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
			try (Socket probe = new Socket("localhost", adminPort)) {
				break;
			} catch (IOException notYet) {
				// Until the deadline the refused connection is ignored and the loop sleeps again;
				// after it the whole class fails.
				assertTrue("stand-in did not start", System.currentTimeMillis() < end);
			}
		}
		// main builds the window with invokeAndWait, so the frame is visible once it returns; with
		// no argument the server host is localhost.
		AdminConsole.main(new String[0]);
		// main returns no reference, so the frame is looked up among all frames; only a showing
		// AdminConsole counts, and the last match wins.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof AdminConsole && f.isShowing()) {
				frame = (AdminConsole) f;
			}
		}
		// The first JTree met in a depth-first walk of the frame.
		tree = find(frame, JTree.class, t -> true);
	}

	@AfterClass
	public static void stop() {
		standIn.destroy();
		frame.dispose();
	}

	@Before
	public void reset() throws Exception {
		for (Socket client : clients) {
			client.close();
		}
		clients.clear();
		// Stops the server in case the last test started it, then polls ListSession every 50 ms
		// until no session element is left; there is no time limit, so sessions that never end
		// hang the test.
		send("ShutDownServer");
		while (send("ListSession").contains("<session>")) {
			Thread.sleep(50);
		}
		// Tests such as job07 save new settings, so both files are written again.
		writeSettings();
		// listFiles gives null while the profiles folder does not exist yet; that case is treated
		// as an empty folder.
		File[] profiles = new File(data, "profiles").listFiles();
		for (File f : profiles == null ? new File[0] : profiles) {
			f.delete();
		}
		// Only tests that call licence or send a licence have a licenceCOD file.
		new File(data, "licenceCOD").delete();
	}

	// ---- jobs

	@Test
	public void job01_theWindowShowsTheTreeTheStatusBarAndTheDefaultView() {
		assertEquals(SpadUtils.getLang("AdminConsole"), root().getName());
		// One child for each entry of AdminConsole.SCREENS, in that order, so ServeurLicence is
		// the last.
		assertEquals(8, root().getChildCount());
		assertEquals(SpadUtils.getLang("ServeurLicence"), ((MyTreeNode) root().getLastChild()).getName());
		assertTrue(find(frame, SpadStatusBar.class, s -> true).isShowing());
		select(root());
		assertTrue(DefaultAdminAction.contentPane.isShowing());
	}

	@Test
	public void job02_theRootShowsTheImage() {
		// Selecting another screen first makes the return to the root really swap the right pane
		// back.
		select(node("InfoServer"));
		select(root());
		assertEquals(DefaultAdminAction.contentPane, rightPane());
		assertNotNull(find(DefaultAdminAction.contentPane, JLabel.class, l -> l.getIcon() != null));
	}

	@Test
	public void job03_infoServerShowsTheServerSettings() throws Exception {
		licence();
		select(node("InfoServer"));
		assertEquals(SpadUtils.getLang("serverName") + " : test--server", InfoServer.serverNameLabel.getText());
		assertEquals(SpadUtils.getLang("port") + " : " + clientPort, InfoServer.portLabel.getText());
		// The 25 comes from the maxSession of the file that licence writes.
		assertEquals(SpadUtils.getLang("maxSession") + " : 25", InfoServer.sessionLabel.getText());
		// The screen ends its result text with the reply's status number in brackets; this test
		// expects 960, while the other successful jobs expect 900.
		assertTrue(InfoServer.resultField.getText().endsWith("[960]"));
	}

	@Test
	public void job04_startTheServer() throws Exception {
		select(node("StartStop"));
		click("startServer");
		assertTrue(StartStop.responseField.getText().endsWith("[900]"));
		assertEquals(SpadUtils.getLang("serverRunning"), statusText());
		// After a start, a client session can be opened; closing it at once keeps the wait in
		// reset short.
		client("alice", "reading").close();
	}

	@Test
	public void job05_stopTheServerGracefully() throws Exception {
		send("StartServer");
		Socket alice = client("alice", "reading");
		select(node("StartStop"));
		onEdt(() -> StartStop.delayField.setText("2"));
		click("stopServer");
		assertEquals(SpadUtils.getLang("serverStopped"), statusText());
		// A read that times out after one second shows the session is still open; a byte or an end
		// of stream fails the test.
		alice.setSoTimeout(1000);
		try {
			alice.getInputStream().read();
			throw new AssertionError("session ended before the time-out");
		} catch (SocketTimeoutException stillOpen) {
		}
		alice.setSoTimeout(5000);
		// An end of stream within five more seconds shows the server closed the session once the
		// delay of 2 ran out.
		assertEquals(-1, alice.getInputStream().read());
	}

	@Test
	public void job06_configGalShowsTheConfiguration() {
		select(node("ConfigGal"));
		assertEquals("test--server", ConfigGal.serverNameField.getText());
		assertEquals(String.valueOf(clientPort), ConfigGal.portField.getText());
		// The console port comes from SpadManagerIni.xml, the other two from spadServerCFG.xml.
		assertEquals(String.valueOf(adminPort), ConfigGal.consolePortField.getText());
		assertEquals("en", ConfigGal.langageField.getText());
	}

	@Test
	public void job07_configGalSavesTheConfiguration() throws Exception {
		select(node("ConfigGal"));
		onEdt(() -> ConfigGal.serverNameField.setText("renamed"));
		click("save");
		assertTrue(ConfigGal.resultField.getText().endsWith("[900]"));
		select(node("InfoServer"));
		assertEquals(SpadUtils.getLang("serverName") + " : renamed", InfoServer.serverNameLabel.getText());
		// Saving also rewrites the console's own SpadManagerIni.xml, now with the port in CDATA,
		// and still holding adminPort.
		assertTrue(read("SpadManagerIni.xml").contains("<port><![CDATA[" + adminPort + "]]></port>"));
	}

	@Test
	public void job08_listTheSessionsAndRefresh() throws Exception {
		send("StartServer");
		client("alice", "reading");
		select(node("DeconnectSession"));
		assertEquals(1, DeconnectSession.table.getRowCount());
		assertEquals("alice", DeconnectSession.table.getValueAt(0, 1));
		// Column 1 holds the login; column 2 holds 0 for a session opened moments ago.
		assertEquals("0", DeconnectSession.table.getValueAt(0, 2));
		client("bob", "printing");
		click("refresh");
		assertEquals(2, DeconnectSession.table.getRowCount());
	}

	@Test
	public void job09_tickAllAndDisconnect() throws Exception {
		send("StartServer");
		Socket alice = client("alice", "reading");
		client("bob", "printing");
		select(node("DeconnectSession"));
		// all/none ticks the Boolean column 3 of every row; MyTableModel makes that column a tick
		// box.
		click("all/none");
		assertEquals(Boolean.TRUE, DeconnectSession.table.getValueAt(0, 3));
		assertEquals(Boolean.TRUE, DeconnectSession.table.getValueAt(1, 3));
		click("deconnectSession");
		assertEquals(0, DeconnectSession.table.getRowCount());
		assertTrue(DeconnectSession.resultField.getText().endsWith("[900]"));
		// The ticked sessions are closed by the server, so alice's socket reads end of stream.
		assertEquals(-1, alice.getInputStream().read());
	}

	@Test
	public void job10_listTheThreadsAndRefresh() throws Exception {
		send("StartServer");
		client("alice", "reading");
		select(node("KillThreads"));
		assertEquals("reading", KillThreads.table.getValueAt(0, 0));
		client("bob", "printing");
		click("refresh");
		assertEquals(2, KillThreads.table.getRowCount());
	}

	@Test
	public void job11_chooseAllAndEndTheThreads() throws Exception {
		send("StartServer");
		Socket alice = client("alice", "reading");
		client("bob", "printing");
		select(node("KillThreads"));
		// With no row chosen this first end request leaves both threads listed.
		click("deconnectSession");
		assertEquals(2, KillThreads.table.getRowCount());
		// On this screen all/none toggles the row selection, not tick boxes: all, then none, then
		// all again before the real end request.
		click("all/none");
		assertEquals(2, KillThreads.table.getSelectedRowCount());
		click("all/none");
		assertEquals(0, KillThreads.table.getSelectedRowCount());
		click("all/none");
		click("deconnectSession");
		assertEquals(0, KillThreads.table.getRowCount());
		assertTrue(KillThreads.resultField.getText().endsWith("[900]"));
		assertEquals(-1, alice.getInputStream().read());
	}

	@Test
	public void job12_displayLogShowsTheSessionsAndTheLog() throws Exception {
		send("StartServer");
		client("alice", "reading");
		select(node("DisplayLog"));
		assertEquals("alice", DisplayLog.table.getValueAt(0, 1));
		// The log already names the session opened by alice; the TestAdminInfo request shows up
		// only after refresh.
		assertTrue(DisplayLog.logPane.getText().contains("opened by alice"));
		send("TestAdminInfo");
		click("refresh");
		assertTrue(DisplayLog.logPane.getText().contains("TestAdminInfo"));
	}

	@Test
	public void job13_saveTheLogAndReadAnOldOne() throws Exception {
		select(node("DisplayLog"));
		File saved = new File(data, "saved.html");
		// The save button opens a modal file chooser; answer picks the file and approves it.
		answer("saveCurrentPane", chooseFile(saved));
		assertEquals(SpadUtils.getLang("FileSaved"), DisplayLog.resultField.getText());
		// The saved pane is written to the chosen path and holds the word Log.
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("Log"));
		File old = new File(data, "old.log");
		Files.write(old.toPath(), "an old entry".getBytes());
		answer("readOldLog", chooseFile(old));
		assertTrue(DisplayLog.logPane.getText().contains("an old entry"));
	}

	@Test
	public void job14_listTheProfiles() throws Exception {
		profile("alice");
		profile("bob");
		select(node("ProfileList"));
		// With the server stopped the table has a third, Boolean column, so its cells can be
		// ticked.
		assertEquals(3, ProfileList.table.getColumnCount());
		assertEquals("alice.xml", ProfileList.table.getValueAt(0, 1));
		assertTrue(ProfileList.table.isCellEditable(0, 2));
		click("all/none");
		assertEquals(Boolean.TRUE, ProfileList.table.getValueAt(1, 2));
		send("StartServer");
		select(node("ProfileList"));
		// Once the server runs the screen is rebuilt with two columns, no editable cell and the
		// save button disabled.
		assertEquals(2, ProfileList.table.getColumnCount());
		assertFalse(ProfileList.table.isCellEditable(0, 1));
		assertFalse(ProfileList.buttonSaveList.isEnabled());
	}

	@Test
	public void job15_saveTheActivatedProfiles() throws Exception {
		profile("alice");
		profile("bob");
		select(node("ProfileList"));
		onEdt(() -> ProfileList.table.setValueAt(Boolean.TRUE, 1, 2));
		click("save");
		assertTrue(ProfileList.resultField.getText().endsWith("[900]"));
		// Only bob is ticked, so the saved list names only bob.xml.
		assertTrue(read("profileList.xml").contains("<profileList><fileName><![CDATA[bob.xml]]></fileName></profileList>"));
	}

	@Test
	public void job16_addANewProfileNode() {
		select(node("ProfileList"));
		// The ProfileList row is expanded first so the new child adds a visible row to the tree.
		onEdt(() -> tree.expandRow(tree.getRowForPath(new TreePath(node("ProfileList").getPath()))));
		int rows = tree.getRowCount();
		click("newProfile");
		// The new node is inserted as the first child, under the translated name newProfile.
		assertEquals(SpadUtils.getLang("newProfile"), ((MyTreeNode) node("ProfileList").getFirstChild()).getName());
		assertEquals(rows + 1, tree.getRowCount());
	}

	@Test
	public void job17_showAProfile() throws Exception {
		profile("alice");
		openProfile("alice");
		assertEquals("alice", ModifProfile.nameField.getText());
		assertEquals("Windows XP", ModifProfile.OSLocalBox.getSelectedItem());
		assertEquals("/bases", ModifProfile.basesDirField.getText());
		assertEquals("/imports", ModifProfile.importDirField.getText());
		assertEquals(SpadUtils.getLang("ModifProfileLine1Dec"), ModifProfile.infoLabel1.getText());
	}

	@Test
	public void job18_saveAProfileStoppedOrRunning() throws Exception {
		profile("alice");
		MyTreeNode alice = openProfile("alice");
		onEdt(() -> ModifProfile.nameField.setText("carol"));
		// The ... button opens a folder chooser; choosing the data folder fills the bases field
		// with its path.
		answer("...", chooseFile(data));
		assertEquals(data.getPath(), ModifProfile.basesDirField.getText());
		click("save");
		// Saving a renamed profile renames its tree node and writes the file under the new name.
		assertEquals("carol", alice.getName());
		assertTrue(read("profiles/carol.xml").contains("<basesDir><![CDATA[" + data.getPath() + "]]></basesDir>"));

		send("StartServer");
		openProfile("carol");
		// While the server runs the save button reads refresh and the change goes to the server,
		// whose file then holds modelDir as plain text, not CDATA.
		assertEquals(SpadUtils.getLang("refresh"), ModifProfile.saveProfilButton.getText());
		onEdt(() -> ModifProfile.modelDirField.setText("/other"));
		click("refresh");
		assertTrue(ModifProfile.resultField.getText().endsWith("[900]"));
		assertTrue(read("profiles/carol.xml").contains("<modelDir>/other</modelDir>"));
	}

	@Test
	public void job19_deleteAProfileAfterConfirmation() throws Exception {
		profile("alice");
		MyTreeNode alice = openProfile("alice");
		int rows = tree.getRowCount();
		// Cancel leaves the file; only the delete answer removes the file, detaches the node and
		// takes one row from the tree.
		answer("delete", pressButton("cancel"));
		assertTrue(new File(data, "profiles/alice.xml").exists());
		answer("delete", pressButton("delete"));
		assertFalse(new File(data, "profiles/alice.xml").exists());
		assertNull(alice.getParent());
		assertEquals(rows - 1, tree.getRowCount());
	}

	@Test
	public void job20_sendANewLicence() throws Exception {
		File licence = new File(data, "new.lic");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(licence))) {
			// writeUTF puts a two-byte length before the text; the check below shows licenceCOD
			// receives the bare XML, without that length.
			out.writeUTF("<licence><value>NEW-1</value></licence>");
		}
		select(node("ServeurLicence"));
		answer("ActivateNewLicence", chooseFile(licence));
		assertTrue(ServeurLicence.resultField.getText().endsWith("[900]"));
		assertEquals("<licence><value>NEW-1</value></licence>", read("licenceCOD"));
	}

	@Test
	public void job21_seeTheLicence() throws Exception {
		licence();
		select(node("ServeurLicence"));
		click("SeeLicence");
		// The shown licence holds the value and the dateExp text written by licence.
		assertTrue(ServeurLicence.xmlArea.getText().contains("ABC-123"));
		assertTrue(ServeurLicence.xmlArea.getText().contains("2027-01-01"));
	}

	// ---- rules the jobs rest on

	@Test
	public void configGalChecksItsFieldsBeforeSending() throws Exception {
		select(node("ConfigGal"));
		// Each bad field shows its own error and nothing is sent, so the server's file must stay
		// byte for byte the same.
		String before = read("spadServerCFG.xml");
		onEdt(() -> ConfigGal.serverNameField.setText(""));
		click("save");
		assertEquals(SpadUtils.getLang("errorCheckServerName"), ConfigGal.resultField.getText());
		// Name, time-out and console port are checked in that order; each step repairs the field
		// that failed before breaking the next one.
		onEdt(() -> { ConfigGal.serverNameField.setText("x"); ConfigGal.delayField.setText("soon"); });
		click("save");
		assertEquals(SpadUtils.getLang("errorTimeOutNumber"), ConfigGal.resultField.getText());
		onEdt(() -> { ConfigGal.delayField.setText("5"); ConfigGal.consolePortField.setText("p"); });
		click("save");
		assertEquals(SpadUtils.getLang("errorPortNumber"), ConfigGal.resultField.getText());
		assertEquals(before, read("spadServerCFG.xml"));
	}

	@Test
	public void modifProfileChecksItsFieldsBeforeSending() throws Exception {
		profile("alice");
		openProfile("alice");
		onEdt(() -> ModifProfile.nameField.setText(""));
		click("save");
		assertEquals(SpadUtils.getLang("ErrorCheckUserName"), ModifProfile.resultField.getText());
		onEdt(() -> { ModifProfile.nameField.setText("alice"); ModifProfile.tmpDirField.setText(""); });
		click("save");
		assertEquals(SpadUtils.getLang("ErrorCheckTmpDir"), ModifProfile.resultField.getText());
		// The profile file keeps its old tmpDir because the check stopped the request.
		assertTrue(read("profiles/alice.xml").contains("<tmpDir>/tmp</tmpDir>"));
	}

	@Test
	public void anErrorReplyIsShownInTheResultField() throws Exception {
		// No file exists for nobody, so openProfile adds a new node and the request for it ends
		// with 901; stopping a server that was never started ends with 901 as well.
		openProfile("nobody");
		assertTrue(ModifProfile.resultField.getText().endsWith("[901]"));
		select(node("StartStop"));
		click("stopServer");
		assertTrue(StartStop.responseField.getText().endsWith("[901]"));
	}

	@Test
	public void theDirectModeEndsTheSessionsAtOnce() throws Exception {
		send("StartServer");
		Socket alice = client("alice", "reading");
		select(node("StartStop"));
		// Index 1 of the shutdown box makes the delay field read-only, and the session then ends
		// within 1.5 s.
		onEdt(() -> StartStop.shutdownBox.setSelectedIndex(1));
		assertFalse(StartStop.delayField.isEditable());
		click("stopServer");
		alice.setSoTimeout(1500);
		assertEquals(-1, alice.getInputStream().read());
	}

	@Test
	public void aRefusedConnectionIsReported() throws Exception {
		// A screen built outside the tree, with no image and no status bar, aimed at a port
		// freePort has just released, where nothing listens.
		StartStop screen = new StartStop();
		screen.setAll(node("StartStop"), String.valueOf(freePort()), "localhost", "admin", "admin", null, null);
		onEdt(() -> { screen.createPanel(); screen.buttonStart_actionPerformed(); });
		assertEquals(SpadUtils.getLang("errorServerNotRespond"), StartStop.responseField.getText());
	}

	@Test
	public void sessionTimesAreShownInWholeMinutes() {
		// 179999 ms / 60000 = 2.99…, and integer division keeps 2, so the partial minute is
		// dropped.
		assertEquals("2", SpadUtils.getTimeInMinute("179999"));
	}

	// ---- helpers

	static int freePort() throws IOException {
		// Binding port 0 lets the system choose a free port; the socket closes at once and only
		// the number is kept.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void writeSettings() throws IOException {
		// The admin login and password here are those send uses, and langage en selects
		// lang_en.properties.
		write("SpadManagerIni.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<SpadManagerIni><login>admin</login><pass>admin</pass><port>"
				+ adminPort + "</port><langage>en</langage></SpadManagerIni>");
		// Both serverPort and port hold clientPort; licence names the licenceCOD file that licence
		// and job20 write.
		write("spadServerCFG.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<spadServerCFG><serverName>test--server</serverName><serverPort>"
				+ clientPort + "</serverPort><timeOut>5</timeOut><port>" + clientPort + "</port><licence>licenceCOD</licence></spadServerCFG>");
	}

	static void profile(String name) throws IOException {
		// reset may leave no profiles folder, so it is made before writing.
		new File(data, "profiles").mkdirs();
		write("profiles/" + name + ".xml", "<clientProfile><userName>" + name + "</userName><OSLocal>Windows XP</OSLocal><basesDir>/bases</basesDir>"
				+ "<modelDir>/models</modelDir><filDir>/fil</filDir><tmpDir>/tmp</tmpDir><importDir>/imports</importDir></clientProfile>");
	}

	static void licence() throws IOException {
		write("licenceCOD", "<licence><value>ABC-123</value><dateCreate>2026-01-01</dateCreate><dateExp>2027-01-01</dateExp><maxSession>25</maxSession></licence>");
	}

	static void write(String name, String content) throws IOException {
		// ISO-8859-1, the charset SpadUtils uses for these files and for the exchange with the
		// server.
		Files.write(new File(data, name).toPath(), content.getBytes("ISO-8859-1"));
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), "ISO-8859-1");
	}

	static String send(String action) throws IOException {
		// One admin request on its own connection; the whole reply is returned as text.
		return SpadUtils.converse("localhost", adminPort, SpadUtils.createXAction("admin", "admin", action));
	}

	/** A client session of the server, open until the next test. */
	static Socket client(String name, String action) throws Exception {
		Socket client = new Socket("localhost", clientPort);
		clients.add(client);
		// A session opens with two lines: the name, then the action.
		client.getOutputStream().write((name + "\n" + action + "\n").getBytes());
		// Polls listThreads every 20 ms until the action appears, so screens opened next list this
		// session; there is no time limit.
		while (!send("listThreads").contains("<actionName>" + action + "</actionName>")) {
			Thread.sleep(20);
		}
		return client;
	}

	static MyTreeNode root() {
		return (MyTreeNode) tree.getModel().getRoot();
	}

	static MyTreeNode node(String key) {
		for (int i = 0; i < root().getChildCount(); i++) {
			// Nodes show translated names, so the key is translated before comparing.
			if (((MyTreeNode) root().getChildAt(i)).getName().equals(SpadUtils.getLang(key))) {
				return (MyTreeNode) root().getChildAt(i);
			}
		}
		throw new AssertionError("no node " + key);
	}

	static MyTreeNode openProfile(String name) {
		select(node("ProfileList"));
		MyTreeNode profile = new MyTreeNode(name, "", "ModifProfile", true);
		for (int i = 0; i < node("ProfileList").getChildCount(); i++) {
			if (((MyTreeNode) node("ProfileList").getChildAt(i)).getName().equals(name)) {
				profile = (MyTreeNode) node("ProfileList").getChildAt(i);
			}
		}
		// When no child has that name, a new ModifProfile node is hung under ProfileList, which
		// lets a test open a profile that has no file.
		if (profile.getParent() == null) {
			node("ProfileList").add(profile);
		}
		select(profile);
		return profile;
	}

	static void select(MyTreeNode node) {
		// Clearing first makes a reselection of the same node fire a selection event again, so the
		// screen is rebuilt.
		onEdt(() -> { tree.clearSelection(); tree.setSelectionPath(new TreePath(node.getPath())); });
	}

	static Component rightPane() {
		return find(frame, JSplitPane.class, p -> true).getRightComponent();
	}

	static String statusText() {
		// The first label inside the status bar, the one setRunning writes.
		return find(find(frame, SpadStatusBar.class, s -> true), JLabel.class, l -> true).getText();
	}

	static void click(String key) {
		onEdt(() -> button(frame, key).doClick());
	}

	static JButton button(Container in, String key) {
		// Only a showing button whose text is the translated key matches; none found fails the
		// test with that key.
		JButton button = find(in, JButton.class, b -> b.isShowing() && b.getText().equals(SpadUtils.getLang(key)));
		assertNotNull("no button " + key, button);
		return button;
	}

	/** Presses the button of key, which opens a modal dialog, and answers the dialog. */
	static void answer(String key, Consumer<JDialog> answer) throws Exception {
		JButton button = button(frame, key);
		// invokeLater keeps the test thread free while the modal dialog's event loop runs on the
		// event thread.
		SwingUtilities.invokeLater(button::doClick);
		JDialog dialog = null;
		// Polls every 50 ms for up to 10 s for any showing dialog; the last one found is answered.
		for (long end = System.currentTimeMillis() + 10000; dialog == null; Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
			assertTrue("no dialog", System.currentTimeMillis() < end);
		}
		// The lambda below needs an effectively final copy.
		JDialog shown = dialog;
		onEdt(() -> answer.accept(shown));
		// One more round on the event thread, so work queued when the dialog closes is done before
		// the test checks results.
		onEdt(() -> { });
	}

	static Consumer<JDialog> chooseFile(File file) {
		return dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
			// Setting the file and approving acts like the user's approve button, so showDialog
			// returns APPROVE_OPTION.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		};
	}

	static Consumer<JDialog> pressButton(String key) {
		return dialog -> button(dialog, key).doClick();
	}

	static void onEdt(Runnable action) {
		try {
			SwingUtilities.invokeAndWait(action);
			// the console renews its tree after the selection event
			SwingUtilities.invokeAndWait(() -> { });
		} catch (Exception e) {
			// Exceptions from invokeAndWait, including those thrown inside action, fail the test
			// as an AssertionError.
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth-first search in component order; returns the first component of type that passes test,
	 * or null when none does.
	 */
	static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

// STAND-IN for the admin server that the console administers, which can't be had here: a small
// working replacement written from the messages the screens send. It keeps its state in memory
// and does the real work on the files of its data folder and on real sockets; it checks no
// licence and refuses nothing for want of one.
// Start: java stubs/ServerStandIn.java <dataFolder>
// Admin requests come on <port> of SpadManagerIni.xml, one per connection. Once started, client
// sessions come on <serverPort> of spadServerCFG.xml: a line naming the client, then a line for
// each action it does.

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServerStandIn {

	static final String CHARSET = "ISO-8859-1", OK = "900", ERROR = "901";
	static File data;
	static String licencePath;
	static volatile boolean running;
	static ServerSocket clientPort;
	static int nextId = 1;
	static final Map<String, Session> sessions = Collections.synchronizedMap(new LinkedHashMap<String, Session>());
	static final StringBuffer log = new StringBuffer();

	/** A client connection, served by its own thread. */
	static class Session extends Thread {
		final Socket socket;
		final String id;
		final long since = System.currentTimeMillis();
		String clientName;
		volatile String actionName = "connected";

		Session(Socket socket, String id) {
			this.socket = socket;
			this.id = id;
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHARSET));
				clientName = in.readLine();
				if (clientName != null) {
					sessions.put(id, this);
					log("session " + id + " opened by " + clientName);
					for (String line; (line = in.readLine()) != null; ) {
						actionName = line;
					}
				}
			} catch (IOException closed) {
			}
			end();
			log("session " + id + " closed");
		}

		void end() {
			sessions.remove(id);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		data = new File(args.length > 0 ? args[0] : "data").getAbsoluteFile();
		licencePath = new File(data, "licenceCOD").getPath();
		int port = Integer.parseInt(text(read(new File(data, "SpadManagerIni.xml")), "port"));
		ServerSocket admin = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Admin server stand-in: admin requests on port " + port + ", data in " + data);
		while (true) {
			try (Socket socket = admin.accept()) {
				String request = new String(socket.getInputStream().readAllBytes(), CHARSET);
				socket.getOutputStream().write(answer(request).getBytes(CHARSET));
			} catch (IOException e) {
				log("connection lost: " + e);
			}
		}
	}

	static String answer(String request) {
		String action = "?";
		try {
			Element msg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(request))).getDocumentElement();
			action = text(msg, "action");
			log(action);
			return handle(action, msg);
		} catch (Exception e) {
			return reply(ERROR, action + " failed: " + e, "");
		}
	}

	static String handle(String action, Element msg) throws Exception {
		switch (String.valueOf(action)) {
		case "TestAdminInfo":
			return reply(OK, running ? "Server running" : "Server stopped", "");
		case "StartServer":
			if (running) {
				return reply(ERROR, "Server already running", "");
			}
			ServerSocket port = new ServerSocket(Integer.parseInt(text(read(new File(data, "spadServerCFG.xml")), "serverPort")), 50, InetAddress.getLoopbackAddress());
			clientPort = port;
			running = true;
			new Thread(() -> acceptSessions(port)).start();
			return reply(OK, "Server started on port " + port.getLocalPort(), "");
		case "ShutDownServer":
			if (!running) {
				return reply(ERROR, "Server not running", "");
			}
			running = false;
			clientPort.close();
			String timeOut = text(msg, "timeOut");
			long delay = timeOut == null || timeOut.trim().isEmpty() ? 0 : Long.parseLong(timeOut.trim());
			List<Session> open = openSessions();
			new Thread(() -> {
				try {
					Thread.sleep(delay * 1000);
				} catch (InterruptedException e) {
				}
				open.forEach(Session::end);
			}).start();
			return reply(OK, "Server stopped, " + open.size() + " sessions end in " + delay + " s", "");
		case "GetServerInfo":
			Element cfg = read(new File(data, "spadServerCFG.xml"));
			Element ini = read(new File(data, "SpadManagerIni.xml"));
			String maxSession = "";
			try {
				maxSession = text(read(new File(licencePath)), "maxSession");
			} catch (Exception noLicence) {
			}
			return reply("960", "Server information", "<serverProfile>" + tag("serverName", text(cfg, "serverName"))
					+ tag("serverPort", text(cfg, "serverPort")) + tag("delay", text(cfg, "timeOut"))
					+ tag("licence", text(cfg, "licence")) + tag("consolePort", text(ini, "port"))
					+ tag("langage", text(ini, "langage")) + tag("maxSession", maxSession) + "</serverProfile>");
		case "createNewCfgFile":
			write(new File(text(msg, "newFilePath")), comment(msg));
			return reply(OK, "Configuration saved", "");
		case "createNewIniFile":
			write(new File(new File(text(msg, "newFilePath")).getParentFile(), "SpadManagerIni.xml"), comment(msg));
			return reply(OK, "Console settings saved", "");
		case "ListSession":
			String list = "";
			for (Session s : openSessions()) {
				list += "<session>" + tag("name", s.clientName) + tag("id", s.id) + tag("time", String.valueOf(System.currentTimeMillis() - s.since)) + "</session>";
			}
			return reply(OK, "Sessions listed", "<listSession>" + list + "</listSession>");
		case "DeconnectSession":
			NodeList ids = msg.getElementsByTagName("idSession");
			for (int i = 0; i < ids.getLength(); i++) {
				Session s = sessions.get(ids.item(i).getTextContent());
				if (s == null) {
					return reply(ERROR, "Unknown session " + ids.item(i).getTextContent(), "");
				}
				s.end();
			}
			return reply(OK, ids.getLength() + " sessions disconnected", "");
		case "listThreads":
			String threads = "";
			for (Session s : openSessions()) {
				threads += "<thread>" + tag("actionName", s.actionName) + tag("id", s.id) + tag("connectionTime", String.format("%tF %<tT", new Date(s.since))) + "</thread>";
			}
			return reply(OK, "Threads listed", "<listThreads>" + threads + "</listThreads>");
		case "Log":
			return reply(OK, "Log", tag("log", "<html><body>" + log + "</body></html>"));
		case "ListProfile":
			String profiles = "";
			File[] files = new File(data, "profiles").listFiles((folder, file) -> file.endsWith(".xml"));
			files = files == null ? new File[0] : files;
			Arrays.sort(files);
			for (File f : files) {
				profiles += "<profile>" + tag("clientName", text(read(f), "userName")) + tag("fileName", f.getName()) + "</profile>";
			}
			return reply(OK, "Profiles listed", "<profileList>" + profiles + "</profileList>");
		case "GetProfile":
			String name = text(msg, "profileName");
			boolean connected = false;
			for (Session s : openSessions()) {
				connected |= name.equals(s.clientName);
			}
			String connectedTag = tag("connected", connected ? "yes" : "no");
			if (!profile(name).exists()) {
				return reply(ERROR, "No profile " + name, connectedTag);
			}
			return reply(OK, "Profile " + name, "<profile>" + children(read(profile(name))) + "</profile>" + connectedTag);
		case "SaveProfile":
			write(profile(text(msg, "profileName")), comment(msg));
			return reply(OK, "Profile saved", "");
		case "UpdateProfile":
			Element sent = (Element) msg.getElementsByTagName("profile").item(0);
			write(profile(text(sent, "userName")), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<clientProfile>" + children(sent) + "</clientProfile>\n");
			return reply(OK, "Profile updated", "");
		case "DeleteProfile":
			if (!profile(text(msg, "profileName")).delete()) {
				return reply(ERROR, "No profile " + text(msg, "profileName"), "");
			}
			return reply(OK, "Profile deleted", "");
		case "SaveProfileList":
			write(new File(data, "profileList.xml"), comment(msg));
			return reply(OK, "Profile list saved", "");
		case "CreateNewLicenceFile":
			licencePath = text(msg, "newFilePath");
			write(new File(licencePath), text(msg, "licenceDoc"));
			return reply(OK, "Licence saved", "");
		case "getLicenceInfo":
			Element licence = read(new File(licencePath));
			return reply(OK, "Licence read", "<licence>" + tag("value", text(licence, "value"))
					+ tag("dateCreate", text(licence, "dateCreate")) + tag("dateExp", text(licence, "dateExp"))
					+ tag("maxSession", text(licence, "maxSession")) + "</licence>");
		default:
			return reply(ERROR, "Unknown action " + action, "");
		}
	}

	static void acceptSessions(ServerSocket port) {
		try {
			while (true) {
				new Session(port.accept(), String.valueOf(nextId++)).start();
			}
		} catch (IOException closed) {
		}
	}

	static List<Session> openSessions() {
		return new ArrayList<Session>(sessions.values());
	}

	static void log(String line) {
		log.append((log.length() == 0 ? "" : "<br>") + String.format("%tF %<tT ", new Date()) + escape(line));
	}

	static String reply(String num, String status, String payload) {
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><spadMSG versionProtocole=\"1.0\"><status num=\"" + num + "\">"
				+ escape(status) + "</status>" + tag("running", running ? "yes" : "no") + payload + "</spadMSG>";
	}

	static String tag(String name, String value) {
		return "<" + name + ">" + escape(value == null ? "" : value) + "</" + name + ">";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Each child element of parent, as a tag with its text. */
	static String children(Element parent) {
		String xml = "";
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				xml += "\n\t" + tag(child.getNodeName(), child.getTextContent());
			}
		}
		return xml + "\n";
	}

	/** Text of the first element named name under parent, or null. */
	static String text(Element parent, String name) {
		Node node = parent.getElementsByTagName(name).item(0);
		return node == null ? null : node.getTextContent();
	}

	/** The file sent inside the XML comment of fileContent. */
	static String comment(Element msg) {
		return ((Comment) msg.getElementsByTagName("fileContent").item(0).getFirstChild()).getData();
	}

	static File profile(String name) {
		return new File(new File(data, "profiles"), name + ".xml");
	}

	static Element read(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	static void write(File file, String content) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(CHARSET));
	}
}

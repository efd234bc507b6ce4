package SpadTools;

import XMLTools.ParserSpadMSG;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JFileChooser;

/**
 * Shared helpers of the admin screens: language texts, folders, requests and the exchange with
 * the admin server.
 */
public class SpadUtils {

	/**
	 * Used for the ini file and both ways on the socket, matching the encoding the request header
	 * declares.
	 */
	static final String CHARSET = "ISO-8859-1";
	static Properties lang;

	/** Text of key in the language file named by the langage of SpadManagerIni.xml; the key itself when missing. */
	public static String getLang(String key) {
		// Read once; if reading fails the set stays empty and is not read again, so every key
		// comes back as itself.
		if (lang == null) {
			lang = new Properties();
			try (InputStream in = SpadUtils.class.getResourceAsStream("/lang_" + getIni().getXPathText("langage") + ".properties")) {
				lang.load(in);
			} catch (Exception e) {
				System.err.println("language file not read: " + e);
			}
		}
		return lang.getProperty(key, key);
	}

	/** The console's SpadManagerIni.xml of the data folder. */
	public static ParserSpadMSG getIni() throws Exception {
		// Read again at every call; a missing file throws.
		return new ParserSpadMSG(new String(Files.readAllBytes(Paths.get(getDataDirectory() + "SpadManagerIni.xml")), CHARSET));
	}

	/** A request with no body: the user, then the action. */
	public static String createXAction(String login, String password, String action) {
		// A null login or password leaves its element out; action goes in as given, so it must be
		// valid XML text.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><spadMSG versionProtocole=\"1.0\"><user>";
		if (login != null) {
			xml += "<login><![CDATA[" + login + "]]></login>";
		}
		if (password != null) {
			xml += "<password><![CDATA[" + password + "]]></password>";
		}
		return xml + "</user><action>" + action + "</action></spadMSG>";
	}

	/** Sends message on a new connection, shuts the output and returns all that the server writes back. */
	public static String converse(String server, int port, String message) throws IOException {
		try (Socket socket = new Socket(server, port)) {
			socket.getOutputStream().write(message.getBytes(CHARSET));
			// The shut output marks the end of the request; the reply is read until the server
			// closes, so this blocks until then.
			socket.shutdownOutput();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			socket.getInputStream().transferTo(reply);
			return reply.toString(CHARSET);
		}
	}

	/** The data folder: the system property spad.data, else "data" under the working folder. */
	public static String getDataDirectory() {
		// Read at each call, so setting spad.data before first use is enough; the trailing
		// separator lets names be appended.
		return new File(System.getProperty("spad.data", "data")).getAbsolutePath() + File.separator;
	}

	public static String getServerDirectory() {
		return getDataDirectory();
	}

	public static String getProfileDirectory() {
		return getDataDirectory() + "profiles" + File.separator;
	}

	/** A connection time in milliseconds as whole minutes. */
	public static String getTimeInMinute(Object raw) {
		// Division truncates: "179999" gives 2; spaces are trimmed, and a non-number throws
		// NumberFormatException.
		return String.valueOf(Long.parseLong(raw.toString().trim()) / 60000);
	}

	/** Opens a folder chooser at startPath; the chosen path, or null when cancelled. */
	public static String buttonPath_actionPerformed(String startPath, Component parent) {
		JFileChooser chooser = new JFileChooser(startPath);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showDialog(parent, getLang("select")) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getPath();
	}
}

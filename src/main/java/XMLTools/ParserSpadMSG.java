package XMLTools;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a spadMSG reply (or any XML document) and answers XPath questions from its root element.
 */
public class ParserSpadMSG {

	Element root;
	XPath xpath = XPathFactory.newInstance().newXPath();

	public ParserSpadMSG(String reply) throws SAXException, ParserConfigurationException, IOException {
		// The whole reply is parsed here; malformed XML throws SAXException. Paths are relative to
		// the root element, so "status" is a child of it.
		root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(reply))).getDocumentElement();
	}

	/** Text of the status element, empty when there is none. */
	public String getStatus() throws TransformerException {
		// A string result is empty, never null, when nothing matches.
		return (String) evaluate("status", XPathConstants.STRING);
	}

	/** The num attribute of the status element, empty when there is none. */
	public String getStatusNum() throws TransformerException {
		return (String) evaluate("status/@num", XPathConstants.STRING);
	}

	/** Text of the first node that path finds from the root element, or null when none. */
	public String getXPathText(String path) throws TransformerException {
		NodeList nodes = (NodeList) evaluate(path, XPathConstants.NODESET);
		// Null for a missing node and "" for an empty one, so callers can tell them apart.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	/** One row per element found, one cell per child element (its text); null when none is found. */
	public Object[][] getArgAndValue(String path) throws TransformerException {
		NodeList nodes = (NodeList) evaluate(path, XPathConstants.NODESET);
		// Null rather than an empty array; MyTableModel takes null rows as an empty table.
		if (nodes.getLength() == 0) {
			return null;
		}
		Object[][] rows = new Object[nodes.getLength()][];
		for (int i = 0; i < rows.length; i++) {
			List<String> cells = new ArrayList<String>();
			// Only element children count, so whitespace between tags is skipped:
			// <s><id>1</id><login>a</login></s> gives {"1", "a"}. Rows can differ in length.
			for (Node child = nodes.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					cells.add(child.getTextContent());
				}
			}
			rows[i] = cells.toArray();
		}
		return rows;
	}

	private Object evaluate(String path, QName type) throws TransformerException {
		try {
			return xpath.evaluate(path, root, type);
		} catch (XPathExpressionException e) {
			// Syntax errors in a path come out as TransformerException, the one checked type
			// callers handle.
			throw new TransformerException(e);
		}
	}
}

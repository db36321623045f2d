package com.dalmeria.studio.data;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Node of an XML tree: its element name, its text and its child elements.
 * Paths name child elements level by level, e.g. "root/meta/ip".
 */
public class XMLNode {

	public String name = null;
	public String text = "";
	public ArrayList<XMLNode> children = new ArrayList<XMLNode>();

	/** Gets the first node on the path
	 * @param path Element names separated by '/'
	 * @return XMLNode or null if absent
	 */
	public XMLNode getChild(String path) {
		XMLNode node = this;
		// An empty path yields one empty part, which no parsed element name matches, so the result
		// is null.
		for (String part : path.split("/")) {
			XMLNode found = null;
			for (XMLNode child : node.children) {
				// The first child with that name wins; later siblings with the same name are
				// reached only through getChildren.
				if (part.equals(child.name)) { found = child; break; }
			}
			if (found == null) { return null; }
			node = found;
		}
		return node;
	}

	/** Gets all the nodes named by the last part of the path
	 * @param path Element names separated by '/'
	 * @return List of nodes, empty if none
	 */
	public ArrayList<XMLNode> getChildren(String path) {
		ArrayList<XMLNode> list = new ArrayList<XMLNode>();
		int split = path.lastIndexOf('/');
		// With no '/', this node's own children are searched. Otherwise only the first node at
		// each earlier level is used, so "root/meta/ip" lists every "ip" under the first
		// "root/meta".
		XMLNode parent = split < 0 ? this : getChild(path.substring(0, split));
		if (parent != null) {
			for (XMLNode child : parent.children) {
				// When there is no '/', split is -1 and substring(0) is the whole path.
				if (path.substring(split + 1).equals(child.name)) { list.add(child); }
			}
		}
		return list;
	}

	/** Reads the text of a node
	 * @return String or null if absent
	 */
	public String read(String path) {
		XMLNode node = getChild(path);
		return node != null ? node.text : null;
	}

	/** Reads the text of a node as a number
	 * @return Integer or null if absent or not a number
	 */
	public Integer readAsInt(String path) {
		String value = read(path);
		try {
			// Trimmed because indented XML puts whitespace into the text, e.g. " 42\n" reads as
			// 42.
			return value != null ? Integer.valueOf(value.trim()) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Converts the child elements to a Record (name -> text) */
	public Record toRecord() {
		Record record = new Record();
		// Only direct children are taken, each with only its own text, not the text of its
		// descendants.
		for (XMLNode child : children) { record.put(child.name, child.text); }
		return record;
	}

	/** Parses an XML stream into the outer node, which becomes the document node */
	public class PullHandler {

		public XMLNode parse(InputStream in) throws IOException, DataFormatException {
			// Holds the ancestors of node: pushed on START_TAG and popped on END_TAG, so node is
			// always the element being read.
			ArrayList<XMLNode> stack = new ArrayList<XMLNode>();
			// Parsed elements are appended to this node's children, so parsing twice into the same
			// node keeps both trees.
			XMLNode node = XMLNode.this;
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						XMLNode child = new XMLNode();
						child.name = parser.getName();
						node.children.add(child);
						stack.add(node);
						node = child;
					} else if (event == XmlPullParser.END_TAG) {
						node = stack.remove(stack.size() - 1);
					} else if (event == XmlPullParser.TEXT) {
						// Text can arrive in several TEXT events, so it is appended. Whitespace
						// between child elements also ends up in the parent's text.
						node.text += parser.getText();
					}
				}
			} catch (XmlPullParserException e) {
				// Parser errors become DataFormatException, so callers catch one type for bad
				// content; IOException still passes through.
				throw new DataFormatException(e.getMessage());
			}
			return XMLNode.this;
		}
	}
}

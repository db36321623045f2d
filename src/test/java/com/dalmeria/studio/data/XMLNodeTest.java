/*
 * Parses small XML strings from memory and checks XMLNode's path reads and the error thrown for
 * malformed input.
 */
package com.dalmeria.studio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;

/** Parsing the server's XML: paths, absent and empty elements, and bad XML. */
@RunWith(RobolectricTestRunner.class)
public class XMLNodeTest {

	private static XMLNode parse(String xml) throws Exception {
		// PullHandler is an inner class, so it is created from a fresh XMLNode.
		return new XMLNode().new PullHandler().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsPathsEmptyForEmptyNullForAbsent() throws Exception {
		XMLNode doc = parse("<?xml version=\"1.0\"?><root><meta><ip>1.2.3.4</ip></meta><message/>"
				+ "<r><id>1</id></r><r><id>x</id></r></root>");
		assertEquals("1.2.3.4", doc.read("root/meta/ip"));
		// A self-closing element reads as an empty string, and a missing one as null.
		assertEquals("", doc.read("root/message"));
		assertNull(doc.read("root/meta/error"));
		assertNull(doc.getChild("root/none/ip"));
		assertEquals(2, doc.getChildren("root/r").size());
		// With two r elements the path reads the first one's id.
		assertEquals(Integer.valueOf(1), doc.readAsInt("root/r/id"));
		// Non-numeric text gives null, not an exception.
		assertNull(doc.getChildren("root/r").get(1).readAsInt("id"));
		// An absent path yields an empty list, not null.
		assertTrue(doc.getChildren("root/none/r").isEmpty());
	}

	@Test(expected = DataFormatException.class)
	public void badXmlThrowsDataFormatException() throws Exception {
		// meta is never closed, so parsing ends in DataFormatException.
		parse("<root><meta></root>");
	}
}

/*
 * Tests XMLReader's lookups on a small config file and on a second document swapped in, and its
 * errors for malformed and missing files.
 */
package com.obmerex.simulate.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

class XMLReaderTest {
	@TempDir
	Path dir;

	private String write(String name, String xml) throws IOException {
		return Files.writeString(dir.resolve(name), xml).toString();
	}

	@Test
	void findsNodesByNameAndByIdAmongTheRootsChildren() throws Exception {
		XMLReader reader = new XMLReader(write("c.xml", "<?xml version=\"1.0\"?>\n<!-- hosts -->\n<services>\n"
				+ "  <Svc id=\"a\" port=\"1\"><Inner id=\"deep\"/></Svc>\n  <Svc id=\"b\" port=\"2\"><Later/></Svc>\n</services>"));
		assertEquals("2", reader.getNodeByID("b").getAttributes().getNamedItem("port").getNodeValue());
		// getNodeByID searches only the root element's children, so the nested id deep and an
		// unknown id both give null.
		assertNull(reader.getNodeByID("deep"));
		assertNull(reader.getNodeByID("none"));
		// getNode matches a tag name at any depth, the root included.
		Node inner = reader.getNode("Inner");
		assertEquals("deep", inner.getAttributes().getNamedItem("id").getNodeValue());
		assertEquals("services", reader.getNode("services").getNodeName());
		assertEquals("Later", reader.getNode("Later").getNodeName());
		// The document set here replaces the first, so the lookups that follow search it.
		reader.setDocument(reader.loadXMLFile(write("d.xml", "<more><Extra/></more>")));
		assertEquals("Extra", reader.getNode("Extra").getNodeName());
		assertNull(reader.getNode("none"));
	}

	@Test
	void malformedFileIsReportedWithItsLineAndAMissingFileAsIOException() throws Exception {
		String bad = write("bad.xml", "<services>\n<Svc id=\"a\">\n</services>");
		Exception e = assertThrows(Exception.class, () -> new XMLReader(bad));
		assertTrue(e.getMessage().contains("at line[3]"), e.getMessage());
		assertThrows(IOException.class, () -> new XMLReader(dir.resolve("missing.xml").toString()));
	}
}

/*
 * Stand-in for IBM's XML4J DOM parser, which no package registry serves. It keeps only the calls
 * that XMLReader makes and hands the parsing to the JDK's own DOM parser.
 */
package com.ibm.xml.parsers;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DOMParser {
	private Document document;

	/**
	 * Parses a file name or URL. A malformed file throws SAXParseException, a missing one
	 * IOException.
	 */
	public void parse(String systemId) throws SAXException, IOException {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(systemId);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}

	public Document getDocument() {
		return document;
	}
}

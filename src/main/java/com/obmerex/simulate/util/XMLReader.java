package com.obmerex.simulate.util;

import com.ibm.xml.parsers.DOMParser;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 *  Loads XML files into Document objects with the DOMParser. <br>
 *
 *  Has simple methods to look up nodes in the loaded documents.<br>
 */
public class XMLReader
{

  private Object rootObject = null;
  /**
   * Every document passed to setDocument, searched in this order by getNode and getNodeByID.
   */
  private Vector hDocument = new Vector(1);
  boolean isShowProgress = false;
  protected String xmlFileName = null;

  public XMLReader()
  {
  }

  public XMLReader(String fileName) throws Exception
  {
    setDocument(loadXMLFile(fileName));
  }

  /**
   * Define the XML Document to Operated
   *
   * @param doc XML Document Object
   */
  public void setDocument(Document doc)
  {
    // A null document is dropped, so a load that yields no document leaves the list unchanged.
    if (doc != null) {
      hDocument.add(doc);
    }
  }

  /**
   * Get Document Object
   *
   * @return Native XML Document.
   */
  public Vector getDocument()
  {
    return hDocument;
  }

  /**
   * This will return the first element child of the document. if don't find, return null.
   *
   * @param document
   */
  public Node getRootNode(Document document)
  {
    // Skips comments and processing instructions before the root element; returns null if there is
    // no element child.
    NodeList children = document.getChildNodes();
    int childrenSize = children.getLength();
    for (int i = 0; i < childrenSize; i++) {
      Node child = children.item(i);
      switch (child.getNodeType()) {
      case Node.ELEMENT_NODE:
        return child;
      default:
        break;
      }
    }
    return null;
  }

  /**
   * This will return a node Object which the nodename=name. if don't find or have error, return null.
   *
   * @param name
   */
  public Node getNode(String name)
  {
    for (int idoc = 0; idoc < getDocument().size(); idoc++) {
      Document document = (Document) getDocument().get(idoc);
      NodeList nodeList = document.getChildNodes();

      // A document with no children is skipped and the next one is searched.
      int len = nodeList.getLength();
      if (len <= 0) {
        continue; // no sub node
      }
      // have some node
      Node aNode;
      // find the element node *** know only one Element node
      for (int i = 0; i < len; i++) {
        switch (nodeList.item(i).getNodeType()) {
        case Node.ELEMENT_NODE:
          aNode = nodeList.item(i);
          if (aNode.getNodeName().equals(name)) {
            return aNode;
          }
          // Else below the root, then in the next document.
          aNode = getNode(aNode, name);
          if (aNode != null) {
            return aNode;
          }
          break;
        case Node.DOCUMENT_NODE:
          System.out.println("DOCUMENT_NODE");
          break;
        default:
          break;
        }
      }
    }
    return null;
  }

  /**
   * This will return a node Object which the nodename=name. if don't find or have error, return null.
   * @param parent
   * @param name
   */
  private Node getNode(Node parent, String name)
  {
    NodeList children = parent.getChildNodes();
    int childrenSize = children.getLength();
    for (int i = 0; i < childrenSize; i++) {
      Node child = children.item(i);
      switch (child.getNodeType()) {
      case Node.ELEMENT_NODE:
        if (child.getNodeName().equals(name)) {
          return child;
        }
        // Else below this child, then in its next siblings.
        child = getNode(child, name);
        if (child != null) {
          return child;
        }
        break;
      default:
        break;
      }
    }
    return null;
  }

  /**
   * This will return a Node Object which the attibute of "id"=nodeID.<br>
   * if don't find or have error, return null.
   *
   * @param nodeID
   */
  public Node getNodeByID(String nodeID)
  {
    // Any exception during the search is swallowed and null is returned.
    try {
      for (int idoc = 0; idoc < getDocument().size(); idoc++) {
        Document document = (Document) getDocument().get(idoc);
        Node aNode = getRootNode(document);
        if (aNode != null) {
          // Only the direct children of each root element are compared, not deeper descendants.
          Node node = getNodeByID(aNode, nodeID);
          if (node != null) {
            return node;
          }
        }
      }
    } catch (Exception e) {
    }
    return null;
  }


  /**
   * This will return a child Node of parent which the attibute of "id"=id.<br>
   * if don't find or have error, return null.
   *
   * @param parent
   * @param id
   */
  public Node getNodeByID(Node parent, String id)
  {
    NodeList children = parent.getChildNodes();
    int childrenSize = children.getLength();
    for (int i = 0; i < childrenSize; i++) {
      Node child = children.item(i);

      if (child != null) {
        switch (child.getNodeType()) {
        case Node.ELEMENT_NODE:
          // An element without an "id" attribute makes getNamedItem return null; the exception
          // this causes is caught and that child is skipped.
          try {
            String aid = child.getAttributes().getNamedItem("id").getNodeValue();
            if (aid.equals(id)) {
              return child;
            }

        } catch (Exception e) {
        }
        default:
          break;
        }
      }
    }
    return null;
  }




  /**
   *  Load the XML File, then Transfer the file to DOM Object
   *
   *  @param fileName
   *
   *  @return Document, or null if the parser gave no document
   *
   *  @exception Exception
   */
  public Document loadXMLFile(String fileName) throws Exception
  {
    // The name is recorded before parsing, so it is kept even if the load fails.
    xmlFileName = fileName;
    String xml_source;
    URL aURL;
    if (fileName.indexOf(":") != -1) {
      if (fileName.indexOf(":") <= 2) { // windows drive path
        xml_source = "file:///" + fileName;
        aURL = new URL(xml_source);
        xml_source = aURL.toString();
      } else {
        xml_source = fileName;
      }
    } else {
      xml_source = fileName;
    }
    DOMParser parser = new DOMParser();
    try {
      parser.parse(xml_source);
    } catch (SAXParseException se) {
      // Parse errors are reported with line and column, then rethrown as a plain Exception without
      // the classpath retry.
      String msg="file["+fileName+"] have error: at line[" + se.getLineNumber() + "] column["+se.getColumnNumber()+"]:"+se.getLocalizedMessage();
      System.out.println(msg);
      throw new Exception(msg);
    }
    catch (IOException ioe) {
      // I/O failures are rethrown as they are, also without the retry.
      throw ioe;
    } catch (Exception e) {
      System.out.println("Warning - XMLLoader.loadXMLFile(String fileName): The XML parser has not read correctly the XML file , check file " + fileName + ": " + e.toString());
      // try alter parse for jar file
      aURL = this.getClass().getResource(xml_source);
      System.out.println("XMLLoader.loadXMLFile(): Now Load the XML file As: " + aURL.toString());
      parser.parse(aURL.toString());
    }
    Document doc = parser.getDocument(); // get Document
    if (doc == null) {
      System.out.println("Error - check file: " + fileName);
      return null;
    }
    rootObject = null;
    return doc;
  }



}

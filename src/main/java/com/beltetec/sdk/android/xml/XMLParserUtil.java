/*
 * Wraps one XML string: the constructor parses it into a DOM document, and the getters then run
 * XPath expressions against that document or against a given node. Any parse problem, warnings
 * included, surfaces as TitansCloudFilesException from the constructor. getNode and getNodeList
 * pass XPathException through, while getValue wraps every failure into TitansCloudFilesException.
 */
package com.beltetec.sdk.android.xml;

import com.beltetec.sdk.android.exceptions.TitansCloudFilesException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XML Parser Utility. Based on W3C API.
 */

public class XMLParserUtil {
	/**
	 * Document interface for the XML Parser.
	 */
	private Document document;
	/**
	 * InputSource object for setting XML String in SAX interface
	 */
	private InputSource is;
	/**
	 * XPath instance
	 */
	private XPath xpath;
	/**
	 * XML as String
	 */
	private String xmlContent;



	public XMLParserUtil(String xmlContent) throws Exception {
		this.xmlContent = xmlContent;
		load();
	}

	/**
	 * Null or empty content skips parsing and leaves both document and xpath unset, so the query
	 * methods need non-empty content.
	 */
	private void load() throws TitansCloudFilesException {
		if (xmlContent != null && !xmlContent.equals("")) {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setNamespaceAware(true);
			// Guard against external entity expansion; not every parser supports the feature
			factory.setExpandEntityReferences(false);
			try {
				// Rejecting any DOCTYPE declaration blocks entity definitions; parsers without
				// this feature throw ParserConfigurationException, which is ignored so loading
				// still proceeds.
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException ignored) {
			}
			is = new InputSource(new StringReader(xmlContent));
			DocumentBuilder builder;
			try {
				builder = factory.newDocumentBuilder();
				// Every callback rethrows, so even a warning aborts the parse and ends in the
				// catch below.
				builder.setErrorHandler(new ErrorHandler() {
					public void warning(SAXParseException exception)
							throws SAXException {
						throw exception;
					}

					public void fatalError(SAXParseException exception)
							throws SAXException {
						throw exception;
					}

					public void error(SAXParseException exception)
							throws SAXException {
						throw exception;
					}
				});
				document = builder.parse(is);
			} catch (Exception e) {
				throw new TitansCloudFilesException("parserException:"
						+ e.getMessage());
			}finally{
				// Runs in finally, so the XPath object exists even when parsing failed, although
				// the exception still leaves the constructor.
				xpath = XPathFactory.newInstance().newXPath();
			}
		}
	}

	public Node getNode(String expression) throws XPathException {
		return getNode(expression, null);
	}

	/**
	 * A null context evaluates against the whole document; when nothing matches, the NODE result
	 * is null.
	 */
	public Node getNode(String expression, Node contextNode) throws XPathException {
		if (contextNode != null)
			return (Node) xpath.evaluate(expression, contextNode,
					XPathConstants.NODE);
		else
			return (Node) xpath.evaluate(expression, document,
					XPathConstants.NODE);
	}

	public NodeList getNodeList(String expression) throws XPathException {
		return getNodeList(expression, null);
	}

	public NodeList getNodeList(String expression, Node contextNode)
			throws XPathException {
		if (contextNode != null)
			return (NodeList) xpath.evaluate(expression, contextNode,
					XPathConstants.NODESET);
		else
			return (NodeList) xpath.evaluate(expression, document,
					XPathConstants.NODESET);
	}

	public String getValue(String expression) throws TitansCloudFilesException {
		return getValue(expression, null);
	}

	/**
	 * String results follow XPath string(): a missing node yields "" rather than null, so callers
	 * cannot tell absence from an empty element.
	 */
	public String getValue(String expression, Node contextNode)
			throws TitansCloudFilesException {
		try {
			if (contextNode != null)
				return (String) xpath.evaluate(expression, contextNode,
						XPathConstants.STRING);
			else
				return (String) xpath.evaluate(expression, document,
						XPathConstants.STRING);
		} catch (Exception e) {
			// The message appends the whole XML content, with no separator after the key.
			throw new TitansCloudFilesException("xmlutil.error"
					+ xmlContent);
		}
	}
}

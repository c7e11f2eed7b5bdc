/*
 * Static helpers over the W3C DOM for creating documents and elements, reading and writing
 * attributes in an optional namespace, extracting text, finding child elements and serialising to
 * a string. One factory and builder are set up once when the class loads. Child lookups go through
 * ElementIterator, and names in a namespace get that namespace's prefix from getPrefixedName. A
 * null Namespace means no namespace when creating nodes and any namespace when matching them.
 */
package com.belvirix.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This a very simple class for common elements to help make working with XML in java a little easier
 */
public class DOMUtils {
    private static final Logger logger = Logger.getLogger(DOMUtils.class.getName());

    /**
     * Public and mutable; toXML(XmlSerializable) makes a new builder from this factory instead of
     * using BUILDER.
     */
    public static DocumentBuilderFactory BUILDER_FACTORY;

    public static DocumentBuilder BUILDER;

    static {
        BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets parsed nodes report a local name and namespace URI, which
        // matchingLocalName uses.
        BUILDER_FACTORY.setNamespaceAware(true);
        BUILDER_FACTORY.setIgnoringComments(true);
        BUILDER_FACTORY.setIgnoringElementContentWhitespace(true);
        // Comments are dropped and CDATA is merged into neighbouring text, so getElementText has
        // fewer separate nodes to join.
        BUILDER_FACTORY.setCoalescing(true);

        try {
            // On a configuration failure the error is only logged and BUILDER stays null.
            BUILDER = BUILDER_FACTORY.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            logger.log(Level.SEVERE, "DOMUtils", "Failed to create the document builder");
        }
    }

    public static Document newDocument() {
        return BUILDER.newDocument();
    }

    public static String getAttribute(Element parent, String localName) {
        return getAttribute(parent, localName, null);
    }

    /**
     * Returns null for a null parent or a missing attribute; without a namespace the lookup uses
     * the full attribute name, with one the URI and local name.
     */
    public static String getAttribute(Element parent, String localName, Namespace namespace) {
        String value = null;

        if (parent != null) {
            Attr attribute = null;

            if (namespace == null) {
                attribute = parent.getAttributeNode(localName);
            } else {
                attribute = parent.getAttributeNodeNS(namespace.getURI(), localName);
            }

            if (attribute != null) {
                value = attribute.getValue ();
            }
        }

        return value;
    }

	public static void setAttribute(Element element, String attrLocalName,
			Namespace attrNamespace, String attrValue) {
		Attr attr;

		// Both branches replace an existing attribute that has the same name, or in the namespaced
		// case the same URI and local name, and the namespaced attribute gets the prefixed name
		// from getPrefixedName.
		if (attrNamespace == null) {
			attr = element.getOwnerDocument().createAttribute(attrLocalName);

			attr.setValue(attrValue);
			element.setAttributeNode(attr);
		} else {
			attr = element.getOwnerDocument().createAttributeNS(
					attrNamespace.getURI(),
					getPrefixedName(attrLocalName, attrNamespace));

			attr.setValue(attrValue);
			element.setAttributeNodeNS(attr);
		}
	}

    public static void appendTextElement(Element element, String text) {
        element.appendChild(element.getOwnerDocument().createTextNode(text));
    }

    public static Element appendElementWithText(Element rootElem, String localName, String text) {
        return appendElementWithText(rootElem, localName, null, text);
    }

    public static Element appendElementWithText(Element rootElem, String localName, Namespace namespace, String text) {
        // The element is created in rootElem's document and attached before its text, which
        // becomes its only child.
        Element elem = createElement(rootElem.getOwnerDocument(), localName, namespace);

        rootElem.appendChild(elem);

        appendTextElement(elem, text);

        return elem;
    }

    public static Element appendElement(Element rootElem, String localName) {
        return appendElement(rootElem, localName, null);
    }

    public static Element appendElement(Element rootElem, String localName, Namespace namespace) {
        Element elem = createElement(rootElem.getOwnerDocument(), localName, namespace);

        rootElem.appendChild(elem);

        return elem;
    }

    public static Element getFirstChildElement(Element rootElem, String localName) {
        return getFirstChildElement (rootElem, localName, null);
    }

    public static Element getFirstChildElement(Element rootElem, String localName, Namespace namespace) {
        ElementIterator iterator = new ElementIterator(rootElem, localName, namespace);

        return iterator.hasNext () ? iterator.next () : null;
    }

    public static String findElementText(Element rootElem, String localName) {
        return findElementText(rootElem, localName, null);
    }

    public static String findElementText(Element rootElem, String localName, Namespace namespace) {
        Element elem = getFirstChildElement(rootElem, localName, namespace);

        // Null both when no child matches and when the match has no text.
        return elem == null ? null : getElementText(elem);
    }

    public static ElementIterable getChildren(Element parent, String childLocalName, Namespace childNamespace) {
        return new ElementIterable(parent, childLocalName, childNamespace);
    }

    public static ElementIterable getChildren (Element parent) {
        return new ElementIterable(parent);
    }

    /**
     * Joins only direct text and CDATA children, so for <a>x<b>y</b>z</a> it returns "xz". A null
     * element or one with no text gives null, not an empty string.
     */
    public static String getElementText(Element element) {
        StringBuffer content = new StringBuffer ();

        if (element != null) {
            NodeList nodes = element.getChildNodes ();

            for (int i = 0; i < nodes.getLength (); i++) {
                Node child = nodes.item (i);

                if (isText (child)) {
                    content.append (((CharacterData)child).getData ());
                }
            }
        }

        return content.length () == 0 ? null : content.toString ();
    }

    public static String getElementText(Element rootElem, String localName) {
        Element elem = getFirstChildElement(rootElem, localName);

        return elem != null ? getElementText(elem) : null;
    }

    static boolean isText(Node node) {
        int ntype = node.getNodeType();

        return ntype == Node.TEXT_NODE || ntype == Node.CDATA_SECTION_NODE;
    }

    static boolean isElement(Node node) {
        return node.getNodeType() == Node.ELEMENT_NODE;
    }

    /**
     * A null name or namespace acts as a wildcard, so matches(node, null, null) is true for every
     * non-null node.
     */
    public static boolean matches(Node node, String requiredLocalName, Namespace requiredNamespace) {
        boolean matched = false;

        if (node != null) {
            boolean matchingNamespace = matchingNamespace(node, requiredNamespace);

            if (matchingNamespace && matchingLocalName(node, requiredLocalName)) {
                matched = true;
            }
        }

        return matched;
    }

    private static boolean matchingNamespace(Node node, Namespace requiredNamespace) {
        if (requiredNamespace == null) {
            return true;
        } else {
            String nodeUri = node.getNamespaceURI();

            return requiredNamespace.isSame(nodeUri);
        }
    }

    private static boolean matchingLocalName(Node node, String requiredLocalName) {
        boolean matched;

        if (requiredLocalName == null) {
            matched = true;
        } else if (node.getNamespaceURI() == null) {
            matched = node.getNodeName ().equals (requiredLocalName);
        } else {
            String localName = node.getLocalName ();

            matched = requiredLocalName.equals (localName);
        }

        return matched;
    }

    public static Element createElement(Document factory, String localName) {
        return createElement(factory, localName, null);
    }

    public static Element createElement(Document factory, String localName, Namespace namespace) {
        return namespace == null ? factory.createElement(localName) : factory.createElementNS(namespace.getURI(), getPrefixedName(localName, namespace));
    }

    public static String getPrefixedName(String localName, Namespace namespace) {
        // The prefix is added only for a non-null, non-empty namespace whose prefix differs from
        // the empty namespace's: prefix "x" with "item" gives "x:item", and any other case returns
        // the name unchanged.
        if (namespace != null && !Namespace.EMPTY_NAMESPACE.equals(namespace) && !Namespace.EMPTY_NAMESPACE.getPrefix().equals(namespace.getPrefix())) {
            StringBuffer buf = new StringBuffer(namespace.getPrefix());

            buf.append(":");
            buf.append(localName);

            localName = buf.toString();
        }

        return localName;
    }

    public static String toXML(XmlSerializable xmlSerializable) throws ParserConfigurationException, IOException {
        // toXml must create its element from doc, because appendChild rejects nodes owned by
        // another document; the element becomes the document root.
        Document doc = BUILDER_FACTORY.newDocumentBuilder().newDocument();
        Element rootElem = xmlSerializable.toXml(doc);
        doc.appendChild(rootElem);

        return DOMUtils.toXML(doc);
    }

    /**
     * Writes the whole document through XMLWriter into memory and flushes it before reading the
     * text back.
     */
    public static String toXML(Document document) throws IOException {
        StringWriter stringWriter = new StringWriter();

        XMLWriter writer = new XMLWriter(stringWriter);

        writer.write(document);
        writer.flush();

        stringWriter.flush();

        return stringWriter.toString();
    }
}

package com.belvirix.xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Iterates over the child elements of a parent that match a local name and namespace (a null name
 * or namespace matches any), in document order.
 */
public class ElementIterator implements Iterator<Element> {
    private final String localName;

    private final Namespace namespace;

    private Node next;

    public ElementIterator(Element parent, String localName, Namespace namespace) {
        this.localName = localName;

        this.namespace = namespace;

        this.next = findMatch(parent.getFirstChild());
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Element next() {
        if (next == null) {
            throw new NoSuchElementException();
        }

        Element element = (Element) next;

        next = findMatch(next.getNextSibling());

        return element;
    }

    private Node findMatch(Node node) {
        while (node != null && !(DOMUtils.isElement(node) && DOMUtils.matches(node, localName, namespace))) {
            node = node.getNextSibling();
        }

        return node;
    }
}

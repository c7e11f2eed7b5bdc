/*
 * Lets a parent's child elements, optionally filtered by local name and namespace, be used in a
 * for-each loop.
 */
package com.belvirix.xml;

import java.util.Iterator;

import org.w3c.dom.Element;

public class ElementIterable implements Iterable<Element> {
    private final Element parent;

    private String localName;

    private Namespace namespace;

    public ElementIterable(Element parent, String localName, Namespace namespace) {
        this.parent = parent;

        this.localName = localName;

        this.namespace = namespace;
    }

    public ElementIterable(Element parent) {
        this(parent, null, null);
    }

    @Override
    public Iterator<Element> iterator() {
        // Each call returns a fresh iterator, so the same iterable can be looped over more than
        // once.
        return new ElementIterator(this.parent, this.localName, this.namespace);
    }
}

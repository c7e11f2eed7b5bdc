/*
 * Implemented by objects that build their own XML element inside a supplied Document.
 */
package com.belvirix.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface XmlSerializable {
    public Element toXml(Document factory);
}

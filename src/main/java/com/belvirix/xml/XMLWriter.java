/*
 * Serialises a DOM document as XML text to the Writer it wraps, through an identity Transformer,
 * and can flush that Writer.
 */
package com.belvirix.xml;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document as XML text to a Writer.
 */
public class XMLWriter {
    private final Writer writer;

    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    public void write(Document document) throws IOException {
        try {
            // A new factory and transformer are made on each call; output is not flushed here.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        } catch (TransformerException e) {
            // Configuration failures from newTransformer are TransformerExceptions too, so they
            // are wrapped the same way.
            throw new IOException("Unable to write the XML document", e);
        }
    }

    public void flush() throws IOException {
        writer.flush();
    }
}

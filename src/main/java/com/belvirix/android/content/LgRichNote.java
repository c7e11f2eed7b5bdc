package com.belvirix.android.content;

import android.net.Uri;
import android.provider.BaseColumns;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LgRichNote implements BaseColumns {
	private static final Logger logger = Logger.getLogger(LgRichNote.class
			.getSimpleName());

	public static final String AUTHORITY = "com.lge.app.richnote";
	public static final String CONTENT_DIRECTORY = "notes";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ '/' + CONTENT_DIRECTORY);

	// to identify a notes in DB 
	public static final String TIME = "time";

	// user title to identify a notes in the list.
	public static final String TITLE = "title";

	// real data for notes contents.
	public static final String DATA = "data";

	// flag to identify a notes has "scribble"
	public static final String HAS_SCRIBBLE = "has_scribble";

	// XML tag for identify a audio data stream in "Data" column
	private static final String ELEM_AUDIO = "audio";

	// XML tag for identify a audio origin url in "audio" column	
	private static final String ELEM_URI = "uri";

	// for quick view.
	// flag to identify a notes has "audio data" in richnote
	public static final String AUDIO_SIZE = "audio_size";

	// for quick view.
	// flag to identify a notes has "image data" in richnote
	public static final String IMAGE_SIZE = "image_size";

	// for quick view.
	// flag to identify a notes has "location data" in richnote
	public static final String LOCATION_SIZE = "location_size";

	// flag to identify a notes has "alarm data" in richnote
	public static final String ALARM = "alarm";

	private static XmlPullParserFactory factory;
	/**
	 * A single shared factory. Each parse creates its own DocumentBuilder from it.
	 */
	private static DocumentBuilderFactory DOC_FACTORY = DocumentBuilderFactory.newInstance();

	/**
	 * Replaces the text of the first audio element's uri child with uri, then returns the
	 * re-serialized XML. The text comes back unchanged when it does not parse, has no such
	 * element, or fails to serialize.
	 */
	public static String updateAudioUri(String text, Uri uri) {
		final Document doc = getRichNoteDoc(text);
		final Element elem = getAudioUriElem(doc, text);
		if (elem == null) {
			return text;
		}
		elem.setTextContent(uri.toString());
		try {
			final TransformerFactory tf = TransformerFactory.newInstance();
			final Transformer transformer = tf.newTransformer();
			final StringWriter writer = new StringWriter();
			// Only the root element is serialized. Anything outside it in the note, such as a
			// comment before the root, is not written back.
			final DOMSource domSource = new DOMSource(doc.getDocumentElement());
			final StreamResult result = new StreamResult(writer);
			transformer.transform(domSource, result);
			text = writer.toString();
		}
		catch(TransformerException te) {
			logger.log(Level.SEVERE, "Unable to update richnote xml:", te);
		}
		return text;
	}

	/**
	 * Returns null when the text does not parse or has no audio uri element.
	 */
	public static Uri getAudioUri(String text) {
		final Document doc = getRichNoteDoc(text);
		final Element elem = getAudioUriElem(doc, text);
		if (elem == null) {
			return null;
		}
		return Uri.parse(elem.getTextContent());
	}

	/**
	 * Only the first audio element is checked, and uri must be its very first child.
	 * "<audio><uri>x</uri></audio>" matches. "<audio>\n<uri>x</uri></audio>" does not, because the
	 * first child there is a whitespace text node.
	 */
	private static Element getAudioUriElem(final Document doc, String data) {
		// the note could not be parsed
		if (doc == null) {
			return null;
		}
		final NodeList nodeList = doc.getElementsByTagName(ELEM_AUDIO);
		final Node audio = nodeList.item(0);
		if (audio == null) {
			return null;
		}
		final Node uri = audio.getFirstChild();
		if (uri == null) {
			logger.warning("Audio element has no uri subelement");
			return null;
		}
		if (uri.getNodeType() != Node.ELEMENT_NODE || !ELEM_URI.equals(uri.getNodeName())) {
			logger.warning("Unexpected node: " + uri.getNodeName() + " type: " + uri.getNodeType());
			return null;
		}
		return (Element) uri;
	}

	/**
	 * Parses text as UTF-8 XML. text must not be null. On any configuration, parse or I/O failure,
	 * the error is logged and null is returned.
	 */
	private static Document getRichNoteDoc(String text) {
		try {
			InputStream is = new ByteArrayInputStream(text.getBytes("UTF-8"));
			DocumentBuilder db = DOC_FACTORY.newDocumentBuilder();
			// never resolve external entities from note data
			db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			return db.parse(is);
		}
		catch(ParserConfigurationException e) {
			logger.log(Level.SEVERE, "RichNote xml error:", e);
			return null;
		} 
		catch (SAXException e) {
			logger.log(Level.SEVERE, "RichNote xml error:", e);
			return null;
		}
		catch (IOException e) {
			logger.log(Level.SEVERE, "RichNote xml error:", e);
			return null;
		}
	}
}

/*
 * Builds LauncherMappings from XML read from a file, a stream or a SAX input source; the first two
 * wrap their input and delegate to the third. The root must be the mappings element, and its
 * children must all be named LauncherMapping elements. Each of those holds Intent or Widget
 * children of one kind only, and each child carries sdk, model and value attributes. A broken rule
 * throws LauncherMappingsParseException, while parser, SAX and IO failures are logged and the
 * result is null.
 */
package com.belvirix.backup.mapping;

import com.belvirix.backup.mapping.LauncherMapping.Type;
import com.belvirix.xml.DOMUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LauncherMappingsRepository {
	private static final Logger logger = Logger.getLogger(
			LauncherMappingsRepository.class.getSimpleName());

	/**
	 * The reader is opened before the try, so a missing file throws FileNotFoundException with
	 * nothing to close; a failure to close is only logged.
	 */
	public static LauncherMappings loadFromXml(File file) throws FileNotFoundException, LauncherMappingsParseException {
		FileReader reader = new FileReader(file);
		try {
			InputSource inputSource = new InputSource(reader); 

			return loadFromXml(inputSource);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				logger.warning("IO Error - Cannot close Launcher Mappings file");
			}
		}
	}
	
	/**
	 * Wraps the stream without a character set, which leaves encoding detection to the XML parser.
	 */
	public static LauncherMappings loadFromXml(InputStream inputStream) throws LauncherMappingsParseException {
		InputSource inputSource = new InputSource(inputStream); 

		return loadFromXml(inputSource);		
	}
	
	public static LauncherMappings loadFromXml(InputSource inputSource) throws LauncherMappingsParseException {
		// Stays null when a parser, SAX or IO exception is caught, and null is what callers
		// receive in that case.
		LauncherMappings mappings = null;

		try {
			DocumentBuilder builder = DOMUtils.BUILDER_FACTORY.newDocumentBuilder();

			Document doc = builder.parse(inputSource);
			Element element = doc.getDocumentElement();

			if (!element.getNodeName().equals(LauncherMappingsConstants.ELEM_LAUNCHER_MAPPINGS)) {
				parseError("Missing root element " + LauncherMappingsConstants.ELEM_LAUNCHER_MAPPINGS);
			}

			mappings = new LauncherMappings();

			parseMappings(mappings, element);
		} catch (ParserConfigurationException e) {
			logger.severe("Parser Configuration Error - Cannot load Launcher Mappings");
		} catch (SAXException e) {
			logger.severe("SAX Error - Cannot load Launcher Mappings");
		} catch (IOException e) {
			logger.severe("IO Error - Cannot load Launcher Mappings");
		}

		return mappings;
	}

	private static void parseMappings(LauncherMappings mappings, Element mappingsElem) throws LauncherMappingsParseException {
		// Each child is parsed and added at once, so a duplicate name reaches LauncherMappings.add
		// and throws IllegalStateException, not a parse exception.
		for (Element elem : DOMUtils.getChildren(mappingsElem)) {
			if (elem.getNodeName().equals(LauncherMappingsConstants.ELEM_LAUNCHER_MAPPING)) {
				mappings.add(parseMapping(elem));
			} else {
				parseError("Unknown element " + elem.getNodeName());
			}
		}
	}

	private static LauncherMapping parseMapping(Element mappingElem) throws LauncherMappingsParseException {
		String name = DOMUtils.getAttribute(mappingElem, LauncherMappingsConstants.ATTR_NAME);
		if (name == null) {
			parseError("LauncherMapping is missing attribute" + LauncherMappingsConstants.ATTR_NAME);
		}

		// Created from the first child, which fixes the type for the rest; e.g. Intent followed by
		// Widget fails the mixing check on the second element.
		LauncherMapping currentMapping = null;

		for (Element elem : DOMUtils.getChildren(mappingElem)) {
			// Any element other than Intent or Widget is rejected before a type is chosen.
			if (!elem.getNodeName().equals(LauncherMappingsConstants.ELEM_INTENT)) {
				if (!elem.getNodeName().equals(LauncherMappingsConstants.ELEM_WIDGET)) {
					parseError("Unknown element " + elem.getNodeName());
				}
			}

			if (currentMapping == null) {
				if (elem.getNodeName().equals(LauncherMappingsConstants.ELEM_INTENT)) {
					currentMapping = new LauncherMapping(name, Type.INTENT);
				} else {
					currentMapping = new LauncherMapping(name, Type.WIDGET);
				}
			} else {
				if (elem.getNodeName().equals(LauncherMappingsConstants.ELEM_INTENT) && (currentMapping.getType() != Type.INTENT)) {
					parseError("Mapping types cannot be mixed (intent or widget)");
				}

				if (elem.getNodeName().equals(LauncherMappingsConstants.ELEM_WIDGET) && (currentMapping.getType() != Type.WIDGET)) {
					parseError("Mapping types cannot be mixed (intent or widget)");
				}
			}
			
			// All three attributes are required; "*" for sdk or model later means any device
			// matches.
			String sdk = DOMUtils.getAttribute(elem, LauncherMappingsConstants.ATTR_SDK);
			if (sdk == null) {
				parseError("LauncherMapping is missing attribute" + LauncherMappingsConstants.ATTR_SDK);
			}
			
			String model = DOMUtils.getAttribute(elem, LauncherMappingsConstants.ATTR_MODEL);
			if (model == null) {
				parseError("LauncherMapping is missing attribute" + LauncherMappingsConstants.ATTR_MODEL);
			}

			String value = DOMUtils.getAttribute(elem, LauncherMappingsConstants.ATTR_VALUE);
			if (value == null) {
				parseError("LauncherMapping is missing attribute" + LauncherMappingsConstants.ATTR_VALUE);
			}
			
			currentMapping.addValue(sdk, model, value);
		}

		return currentMapping;
	}

	/**
	 * Always throws, so the code after a call to it runs only when no error was raised.
	 */
	private static void parseError(String message) throws LauncherMappingsParseException {
		throw new LauncherMappingsParseException(message);	
	}
}

/*
 * Parses the AppSettingsFilter XML into an AppSettingsFilter through a DOM tree. The public
 * loaders wrap a file or stream in an InputSource and build the document. They then check the root
 * and descend through the Exclusions and CustomDataPackages sections to Package elements and their
 * children. Each level rejects unknown child elements with AppSettingsFilterParseException, so the
 * accepted schema is closed. The helpers are static and keep no state; the only state they share
 * is the filter being filled in.
 */
package com.belvirix.backup.appsettings;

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

public class AppSettingsFilterRepository {
	private static final Logger logger = Logger.getLogger(AppSettingsFilterRepository.class.getSimpleName());

	/**
	 * Names are compared with equals, so case matters: the all element is lower case while the
	 * other element names are capitalised.
	 */
	private static final String ELEM_APPSETTINGS_FILTER = "AppSettingsFilter";
	private static final String ELEM_EXCLUSIONS = "Exclusions";
	private static final String ELEM_CUSTOM_DATA_PACKAGES = "CustomDataPackages";
	private static final String ELEM_PACKAGE = "Package";
	private static final String ELEM_ALL = "all";
	private static final String ELEM_SKIP_VERSION_CHECK = "SkipVersionCheckOnRestore";
	private static final String ELEM_DATATYPE = "DataType";
	private static final String ELEM_DIRECTORY = "Directory";
	private static final String ELEM_FILE = "File";
	private static final String ELEM_CUSTOM_DATA_DIR = "CustomDataDir";
	
	private static final String ATTRIB_NAME = "name";
	private static final String ATTRIB_TYPE = "type";
	
	/**
	 * Values of the DataType type attribute. Note that prefs maps to DataType.PREFS, whose
	 * directory is shared_prefs, not prefs.
	 */
	private static final String DATATYPE_DATABASES = "databases";
	private static final String DATATYPE_PREFS = "prefs";
	private static final String DATATYPE_FILES = "files";

	public static AppSettingsFilter loadFromXml(File file) throws FileNotFoundException, AppSettingsFilterParseException {
		FileReader reader = new FileReader(file);
		// The reader is closed in finally whatever the parse outcome. A failure to close is only
		// logged, so it cannot replace the parse result or the parse exception.
		try {
			return loadFromXml(new InputSource(reader));
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				logger.warning("IO Error - Cannot close Filter List file");
			}
		}
	}
	
	/**
	 * The stream is not closed here; the caller keeps ownership of it.
	 */
	public static AppSettingsFilter loadFromXml(InputStream inputStream) throws AppSettingsFilterParseException {
		return loadFromXml(new InputSource(inputStream));
	}

	/**
	 * Rule violations raise AppSettingsFilterParseException. Parser configuration, SAX and I/O
	 * failures are logged and raise it too.
	 */
	public static AppSettingsFilter loadFromXml(InputSource inputSource) throws AppSettingsFilterParseException {
		// filter stays null on any caught failure, and the check after the try turns every such
		// case into one AppSettingsFilterParseException.
		AppSettingsFilter filter;
		
		try {
			DocumentBuilder builder = DOMUtils.BUILDER_FACTORY.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			Element element = doc.getDocumentElement();
			
			// The root must be AppSettingsFilter. An empty root yields a filter with two empty
			// lists.
			if(!element.getNodeName().equals(ELEM_APPSETTINGS_FILTER)) {
				// parseError always throws, so a wrong root never reaches the filter construction
				// below.
				parseError("Missing root element " + ELEM_APPSETTINGS_FILTER);
			}
			
			filter = new AppSettingsFilter();
			parseAppSettingsFilter(filter, element);
		} catch (ParserConfigurationException e) {
			logger.severe("Parser Configuration Error - Cannot load Filter List");
			filter = null;
		} catch (SAXException e) {
			logger.severe("SAX Error - Cannot load Filter List");
			filter = null;
		} catch (IOException e) {
			logger.severe("IO Error - Cannot load Filter List");
			filter = null;
		}
		
		if (filter == null)
			throw new AppSettingsFilterParseException("Cannot load Filter List");
		return filter;
	}

	/**
	 * Each section may appear at most once, and either may be missing, which leaves its list
	 * empty. Any other child, including a second copy of a section, fails the whole parse.
	 */
	private static void parseAppSettingsFilter(AppSettingsFilter filter, Element appSettings) throws AppSettingsFilterParseException {
		boolean parsedExclusions = false;
		boolean parsedCustomDataPackages = false;

		for(Element elem : DOMUtils.getChildren(appSettings)) {
			if (elem.getNodeName().equals(ELEM_EXCLUSIONS)) {
				if(parsedExclusions) {
					parseError("Duplicate " + ELEM_EXCLUSIONS + " elements");
				}
				
				parsedExclusions = true;
				parsePackageList(filter.getExclusions(), elem);
			} else if(elem.getNodeName().equals(ELEM_CUSTOM_DATA_PACKAGES)) {
				if(parsedCustomDataPackages) {
					parseError("Duplicate " + ELEM_CUSTOM_DATA_PACKAGES + " elements");
				}
				
				parsedCustomDataPackages = true;
				parsePackageList(filter.getCustomDataPackages(), elem);
			} else {
				parseError("Unknown element " + elem.getNodeName());
			}
		}
	}

	/**
	 * Only Package children are allowed here. Each one is parsed fully before being added to the
	 * given list.
	 */
	private static void parsePackageList(PackageList packageList, Element filterListElem) throws AppSettingsFilterParseException {
		for(Element elem : DOMUtils.getChildren(filterListElem)) {
			if(elem.getNodeName().equals(ELEM_PACKAGE)) {
				packageList.addPackage(parsePackage(elem));
			} else {
				parseError("Unknown element " + elem.getNodeName());
			}
		}
	}

	private static Package parsePackage(Element packageElem) throws AppSettingsFilterParseException {
		String name = DOMUtils.getAttribute(packageElem, ATTRIB_NAME);
		// name is required. parseError throws when DOMUtils.getAttribute yields null, so a Package
		// is never built with a null name.
		if(name == null) {
			parseError(ELEM_PACKAGE + " is missing attribute" + ATTRIB_NAME);
		}
		Package pkg = new Package(name);

		boolean markedContent = false; // To allow warning for all + DataType, etc.
		for (Element elem : DOMUtils.getChildren(packageElem)) {
			// The warnings depend on child order. DataType followed by all logs that all overrides
			// marked content. all followed by DataType logs that the DataType is hidden. In both
			// cases all stays set and the DataType entry is still added.
			if(elem.getNodeName().equals(ELEM_ALL)) {
				if(markedContent) {
					logger.warning(ELEM_ALL + " overrides all existing marked content");
				}
				
				pkg.setAll(true);
			} else if(elem.getNodeName().equals(ELEM_SKIP_VERSION_CHECK)) {
				pkg.markSkipRestoreVersionCheck();
			} else if(elem.getNodeName().equals(ELEM_CUSTOM_DATA_DIR)) {
				pkg.setCustomDataDir(parseNameAttribute(elem));
			} else {
				// This branch is reached for DataType, Directory, File and any unknown name. An
				// unknown element under an all-marked package therefore logs the hidden warning
				// before the parse fails.
				if(pkg.isAllMarked()) {
					logger.warning("DataType is hidden by " + ELEM_ALL + " element");
				}

				markedContent = true;

				if(elem.getNodeName().equals(ELEM_DATATYPE)) {
					pkg.addDataType(parseDataType(elem));
				} else if(elem.getNodeName().equals(ELEM_DIRECTORY)) {
					pkg.addDirectory(parseNameAttribute(elem));
				} else if(elem.getNodeName().equals(ELEM_FILE)) {
					pkg.addFile(parseNameAttribute(elem));
				} else {
					parseError("Unknown element " + elem.getNodeName());
				}
			}
		}
		
		return pkg;
	}

	/**
	 * Shared by CustomDataDir, Directory and File; the error message names whichever element lacks
	 * the attribute.
	 */
	private static String parseNameAttribute(Element elem) throws AppSettingsFilterParseException {
		String name = DOMUtils.getAttribute(elem, ATTRIB_NAME);
		if(name == null) {
			parseError(elem.getNodeName() + " is missing attribute" + ATTRIB_NAME);
		}
		return name;
	}

	private static DataType parseDataType(Element elem) throws AppSettingsFilterParseException {
		String type = DOMUtils.getAttribute(elem, ATTRIB_TYPE);
		if(type == null) {
			// parseError throws, so the comparisons below never see a null type.
			parseError(ELEM_DATATYPE + " is missing attribute" + ATTRIB_TYPE);
		}
		
		DataType dataType;
		if(type.equals(DATATYPE_DATABASES)) {
			dataType = DataType.DATABASES;
		} else if(type.equals(DATATYPE_FILES)) {
			dataType = DataType.FILES;
		} else if(type.equals(DATATYPE_PREFS)) {
			dataType = DataType.PREFS;
		} else {
			// An unrecognised type value throws IllegalStateException rather than
			// AppSettingsFilterParseException, so it passes through loadFromXml's catch clauses
			// unwrapped.
			throw new IllegalStateException("Missing DataType definition " + type);
		}
		
		return dataType;
	}
	
	/**
	 * Always throws. The statements after each call therefore run only when the check passed, and
	 * parsing stops at the first rule violation.
	 */
	private static void parseError(String message) throws AppSettingsFilterParseException 
	{
		throw new AppSettingsFilterParseException(message);
	}
}

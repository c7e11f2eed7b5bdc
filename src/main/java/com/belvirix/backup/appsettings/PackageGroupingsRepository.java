/*
 * Reads and writes PackageGroupings as an XML document: one root element holds one group element
 * per category, and each group lists package elements carrying a display name and a package name.
 * Saving streams the groupings straight through an XmlSerializer. Loading parses the whole input
 * into a DOM, checks the root, then walks groups and packages, adding each to a fresh
 * PackageGroupings. Group names and categories are translated through static maps in
 * PackageGroupingsConstants, one map for each direction, so the two maps must agree for a saved
 * file to load back. The caller's flag decides whether an unknown group name aborts the load or is
 * skipped with a warning. Parse, parser-configuration and IO failures during loading surface as
 * PackageGroupingsParseException.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.util.Pair;

import com.belvirix.backup.index.Category;
import com.belvirix.io.IOUtils;
import com.belvirix.xml.DOMUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PackageGroupingsRepository {
    private static final Logger logger = Logger.getLogger(PackageGroupingsRepository.class.getSimpleName());

    /**
     * Opens the file, truncating any earlier content, and writes UTF-8 text through the Writer
     * overload. The explicit flush is needed because only the FileOutputStream is closed below, so
     * characters still buffered in the OutputStreamWriter would otherwise be lost.
     */
    public static void saveToXml(final Context context, final PackageGroupings groupings, final File file) throws IOException, XmlPullParserException {
        final FileOutputStream fos = new FileOutputStream(file);
        try {
            final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
            saveToXml(context, groupings, outputStreamWriter);
            outputStreamWriter.flush();
        }
        finally {
            // Runs even when serialization throws, so the file handle is released on every path
            // out of the try block.
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * The caller keeps ownership of the writer: endDocument flushes the serializer into it, but
     * the writer is not closed here.
     */
    public static void saveToXml(final Context context, final PackageGroupings groupings, final Writer writer) throws XmlPullParserException, IOException {
        // The serializer implementation comes from the factory named by the system property at
        // XmlPullParserFactory.PROPERTY_NAME.
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
        final XmlSerializer xmlSerializer = factory.newSerializer();

        xmlSerializer.setOutput(writer);

        // Opens the root element here; endDocument closes it after the loop, so every group
        // element written below nests inside it.
        startDocument(xmlSerializer, PackageGroupingsConstants.ELEM_PACKAGES);

        for (final Category category : groupings.groupedCategories()) {
            // The group name becomes the type attribute, and loading maps it back through
            // GROUP_NAME_TO_CATEGORY_MAP. A category that does not round-trip through both maps
            // cannot be read back.
            final String groupName = PackageGroupingsConstants.CATEGORY_TO_GROUP_NAME_MAP.get(category);

            xmlSerializer.startTag(PackageGroupingsConstants.NAMESPACE, PackageGroupingsConstants.ELEM_PACKAGE_GROUP)
                .attribute(PackageGroupingsConstants.NAMESPACE, PackageGroupingsConstants.ATTRIB_TYPE, groupName);

             // The extra category attribute is written only for group names listed in
             // APP_GROUP_CATEGORY_MAP. parseGroup does not read it back.
             if (PackageGroupingsConstants.APP_GROUP_CATEGORY_MAP.containsKey(groupName)) {
                 xmlSerializer.attribute(PackageGroupingsConstants.NAMESPACE, PackageGroupingsConstants.ATTRIB_CATEGORY, PackageGroupingsConstants.APP_GROUP_CATEGORY_MAP.get(groupName));
             }

            // XmlSerializer accepts attributes only before the first child tag, so the count has
            // to be written here, ahead of the package loop. parseGroup ignores it on load and
            // relies on the children alone.
            xmlSerializer.attribute(PackageGroupingsConstants.NAMESPACE, PackageGroupingsConstants.ATTRIB_COUNT, String.valueOf(groupings.getPackages(category).size()));

            // Each PackageName becomes one empty package element. For example,
            // PackageName("com.example.mail", "Mail") is written with ATTRIB_NAME="Mail" and
            // ATTRIB_PACKAGE_NAME="com.example.mail".
            for (final PackageName packageName : groupings.getPackages(category)) {
                xmlSerializer.startTag(PackageGroupingsConstants.NAMESPACE, PackageGroupingsConstants.ELEM_PACKAGE);
                xmlSerializer.attribute(PackageGroupingsConstants.NAMESPACE, PackageGroupingsConstants.ATTRIB_NAME, packageName.getDisplayName());
                xmlSerializer.attribute(PackageGroupingsConstants.NAMESPACE, PackageGroupingsConstants.ATTRIB_PACKAGE_NAME, packageName.getPackageName());
                xmlSerializer.endTag(PackageGroupingsConstants.NAMESPACE, PackageGroupingsConstants.ELEM_PACKAGE);
            }

            xmlSerializer.endTag(PackageGroupingsConstants.NAMESPACE, PackageGroupingsConstants.ELEM_PACKAGE_GROUP);
        }

        endDocument(xmlSerializer, PackageGroupingsConstants.ELEM_PACKAGES);
    }

    /**
     * Declares utf-8 in the XML prolog. That declaration is only accurate when the Writer really
     * encodes UTF-8, which the File overload guarantees and which callers of the Writer overload
     * must ensure themselves.
     */
    protected static void startDocument(final XmlSerializer xmlSerializer, final String rootElement) throws IOException {
        xmlSerializer.startDocument("utf-8", false);
        xmlSerializer.startTag(PackageGroupingsConstants.NAMESPACE, rootElement);
    }

    /**
     * Closes the root element and then the document. The flush pushes everything the serializer
     * has buffered into the underlying Writer.
     */
    protected static void endDocument(final XmlSerializer xmlSerializer, final String rootElement) throws IOException {
        xmlSerializer.endTag(PackageGroupingsConstants.NAMESPACE, rootElement);
        xmlSerializer.endDocument();
        xmlSerializer.flush();
    }

    /**
     * A missing file raises FileNotFoundException directly rather than a parse exception. The
     * reader is closed whether parsing succeeds or fails.
     */
    public static PackageGroupings loadFromXml(final File file, final boolean ignoreUnknownCategories) throws FileNotFoundException, PackageGroupingsParseException {
        final FileReader reader = new FileReader(file);
        try {
            return loadFromXml(new InputSource(reader), ignoreUnknownCategories);
        }
        finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * The stream is not closed here, so the caller keeps responsibility for closing it.
     */
    public static PackageGroupings loadFromXml(final InputStream inputStream, final boolean ignoreUnknownCategories) throws PackageGroupingsParseException {
        return loadFromXml(new InputSource(inputStream), ignoreUnknownCategories);
    }

    /**
     * The main loader, which every overload ends in. It builds a DOM from the shared builder
     * factory, requires the root element to be named ELEM_PACKAGES, and fills a new
     * PackageGroupings from its children.
     */
    public static PackageGroupings loadFromXml(final InputSource inputSource, final boolean ignoreUnknownCategories) throws PackageGroupingsParseException {
        try {
            final DocumentBuilder builder = DOMUtils.BUILDER_FACTORY.newDocumentBuilder();
            final Document doc = builder.parse(inputSource);
            final Element element = doc.getDocumentElement();

            // parseError always throws, so a wrong root stops the load here without needing an
            // else branch.
            if (! (element.getNodeName().equals(PackageGroupingsConstants.ELEM_PACKAGES)) )
                parseError("Missing root element " + PackageGroupingsConstants.ELEM_PACKAGES);

            final PackageGroupings parsedGroups = new PackageGroupings();
            parseGroups(parsedGroups, element, ignoreUnknownCategories);

            return parsedGroups;
        }
        catch (final ParserConfigurationException pce) {
            logger.severe("Parser Configuration Error - Cannot load Package Groupings");
        }
        catch (final SAXException se) {
            logger.severe("SAX Error - Cannot load Package Groupings");
        }
        catch (final IOException ioe) {
            logger.severe("IO Error - Cannot load Package Groupings");
        }

        // Reached only after one of the three catches has logged. The try block otherwise returns,
        // or lets its own PackageGroupingsParseException pass through uncaught.
        throw new PackageGroupingsParseException("Cannot load Package Groupings");
    }

    private static void parseGroups(final PackageGroupings groupings, final Element packages, final boolean allowUnknownCategory) throws PackageGroupingsParseException {
        // Every child of the root must be a group element. Any other element aborts the whole
        // load, even when unknown categories are allowed.
        for (Element elem : DOMUtils.getChildren(packages)) {
            final String nodeName = elem.getNodeName();

            if (nodeName.equals(PackageGroupingsConstants.ELEM_PACKAGE_GROUP))
                parseGroup(groupings, elem, allowUnknownCategory);
            else
                parseError("Unknown element " + elem.getNodeName());
        }
    }

    /**
     * For a known group name, every child must be a package element, and each one is added to that
     * group's category in document order. The flag covers only unknown group names: their children
     * are not examined at all.
     */
    private static void parseGroup(final PackageGroupings groupings, final Element groupElem, final boolean allowUnknownCategory) throws PackageGroupingsParseException {
        final String name = DOMUtils.getAttribute(groupElem, PackageGroupingsConstants.ATTRIB_TYPE);

        // A missing type attribute is fatal regardless of allowUnknownCategory.
        if (name == null)
            parseError(PackageGroupingsConstants.ELEM_PACKAGE_GROUP + " is missing attribute" + PackageGroupingsConstants.ATTRIB_TYPE);


        if (PackageGroupingsConstants.GROUP_NAME_TO_CATEGORY_MAP.containsKey(name)) {
            final Category category =  PackageGroupingsConstants.GROUP_NAME_TO_CATEGORY_MAP.get(name);

            for (Element elem : DOMUtils.getChildren(groupElem)) {
                final String nodeName = elem.getNodeName();

                if (nodeName.equals(PackageGroupingsConstants.ELEM_PACKAGE)) {
                    final Pair<String, String> p = parsePackage(elem);

                    // The pair holds the display name first and the package name second, so the
                    // fields are swapped here to match PackageName's constructor, which takes the
                    // package name first.
                    groupings.addPackage(category, new PackageName(p.second, p.first));
                }
                else
                    parseError("Unknown element " + elem.getNodeName());
            }
        }
        else if (!allowUnknownCategory) {
            throw new PackageGroupingsParseException("Grouping "+ name +" is not a static mapping to a category");
        }
        else {
            logger.warning("Ignoring unknown category for grouping "+ name);
        }
    }

    /**
     * Both attributes are required. The result is (displayName, packageName), in that order.
     */
    private static Pair<String, String> parsePackage(Element packageElem) throws PackageGroupingsParseException {
        final String name = DOMUtils.getAttribute(packageElem, PackageGroupingsConstants.ATTRIB_PACKAGE_NAME);

        if (name == null)
            parseError(PackageGroupingsConstants.ELEM_PACKAGE + " is missing attribute" + PackageGroupingsConstants.ATTRIB_PACKAGE_NAME);

        final String displayName = DOMUtils.getAttribute(packageElem, PackageGroupingsConstants.ATTRIB_NAME);

        if (displayName == null)
            parseError(PackageGroupingsConstants.ELEM_PACKAGE + " is missing attribute" + PackageGroupingsConstants.ATTRIB_NAME);

        return Pair.create(displayName, name);
    }

    /**
     * Always throws, and callers rely on this to skip the rest of their logic after an error.
     */
    private static void parseError(String message) throws PackageGroupingsParseException {
        throw new PackageGroupingsParseException(message);
    }

}

/*
 * Restores the launcher's widget XML after remapping widget providers to the apps installed now.
 * getReaderContext copies the backed-up bytes to appwidgets.xml in the app's files directory.
 * readAndUpdateAppWidgetsXml parses that file into lists of p, h and g elements. If any p element
 * was remapped through LauncherMappings, saveAppWidgetsXml writes the lists to upd_appwidgets.xml.
 * The chosen file is returned as a new reader sized to that file, so the restored data can differ
 * in length from the backup.
 */
package com.belvirix.backup.imagefile;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageReader;
import com.belvirix.backup.imagefile.storage.StreamImageWriter;
import com.belvirix.backup.mapping.LauncherMapping;
import com.belvirix.backup.mapping.LauncherMappings;
import com.belvirix.collections.Lists;
import com.belvirix.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FileContainerDestinationWidgetXml extends FileContainerDestinationSystemFile {
	private static Logger logger = Logger.getLogger(FileContainerDestinationWidgetXml.class.getName());
	
	private final Context context;
	private final LauncherMappings launcherMappings;

	public FileContainerDestinationWidgetXml(Context context, LauncherMappings launcherMappings) {
		this.context = context;
		this.launcherMappings = launcherMappings;
	}

	/**
	 * Copies the backed-up widget XML to a file, maps its widgets with updateXml and restores the
	 * result; XML that cannot be parsed is restored as backed up.
	 */
	@Override
	protected ReaderContext getReaderContext(IImageReader reader) throws IOException {
		// A fixed name in the files directory, so each restore overwrites the copy left by the
		// previous one.
		File appWidgetXmlFile = new File(context.getFilesDir(), "appwidgets.xml");
		FileOutputStream appWidgetXmlStream = new FileOutputStream(appWidgetXmlFile);
		try {
			// Exactly getLength() bytes are taken from the image, consuming this container's data
			// before anything is parsed.
			ImageCopy.copyBytes(reader, new StreamImageWriter(appWidgetXmlStream), getLength());
		} finally {
			IOUtils.closeQuietly(appWidgetXmlStream);
		}

		// Falls back to the unmodified copy when parsing fails or when no widget needed mapping.
		File appWidgetXmlToRestore = appWidgetXmlFile;
		try {
			appWidgetXmlToRestore = updateXml(appWidgetXmlFile);
		} catch (XmlPullParserException e) {
			logger.log(Level.WARNING, "Unable to map the widgets, restoring them as backed up", e);
		}
		// The length is that of the file being restored. For example, a 4096-byte backup that grew
		// to 4120 bytes after mapping is read as 4120 bytes.
		return new ReaderContext((int) appWidgetXmlToRestore.length(), new StreamImageReader(new FileInputStream(appWidgetXmlToRestore)), true);
	}

	private File updateXml(File appWidgetXmlFile) throws XmlPullParserException, IOException {
		AppWidgets updatedAppWidgets = readAndUpdateAppWidgetsXml(appWidgetXmlFile);
		
		File appWidgetXmlToRestore = appWidgetXmlFile;
		
		// Nothing is written when no provider was remapped, so the original bytes are restored
		// unchanged.
		if (updatedAppWidgets.updated) {
			appWidgetXmlToRestore = new File(context.getFilesDir(), "upd_appwidgets.xml");
			
			// Removes a leftover file from an earlier restore before writing.
			if (appWidgetXmlToRestore.exists()) appWidgetXmlToRestore.delete();

			saveAppWidgetsXml(updatedAppWidgets, appWidgetXmlToRestore);
		}
		
		return appWidgetXmlToRestore;
	}

	private void saveAppWidgetsXml(AppWidgets appWidgets, File appWidgetXml)
	throws XmlPullParserException, IOException {
		FileOutputStream appWidgetXmlStream = new FileOutputStream(appWidgetXml);
		
		try
		{
			// The parser factory is chosen through the xmlpull factory system property, and the
			// serializer is created from it.
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null); 
			XmlSerializer serializer = pullParserFactory.newSerializer();
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.setOutput(appWidgetXmlStream, "utf-8");
			serializer.startDocument(null, true);
			
			// The output is rebuilt from the parsed lists: all p elements first, then all h, then
			// all g. Each keeps only the attributes that were read, and other elements and
			// attributes are not written.
			serializer.startTag(null, "gs");

			for (Package aPackage : appWidgets.packages)
			{
				serializer.startTag(null, "p");
				
				serializer.attribute(null, "pkg", aPackage.pkg);
				serializer.attribute(null, "cl", aPackage.cl);

				serializer.endTag(null, "p");
			}
			
			for (Host host : appWidgets.hosts)
			{
				serializer.startTag(null, "h");
				
				serializer.attribute(null, "pkg", host.pkg);
				serializer.attribute(null, "id", host.id);

				serializer.endTag(null, "h");
			}
			
			for (AppWidgetId appWidget : appWidgets.ids)
			{
				serializer.startTag(null, "g");
				
				serializer.attribute(null, "id", appWidget.id);
				serializer.attribute(null, "h", appWidget.host);
				
				// An empty or missing provider leaves out the p attribute instead of writing an
				// empty one.
				if (!TextUtils.isEmpty(appWidget.provider))
				{
					serializer.attribute(null, "p", appWidget.provider);
				}

				serializer.endTag(null, "g");
			}

			serializer.endTag(null, "gs");
			
			serializer.endDocument();
		}
		finally
		{
			IOUtils.closeQuietly(appWidgetXmlStream);
		}
	}

	/**
	 * Parse the backup appWidgetXml and map any installed applications that need to have their
	 * definition updated to the new application settings.
	 * 
	 * @param appWidgetXmlFile
	 * @throws XmlPullParserException 
	 * @throws IOException 
	 */
	private AppWidgets readAndUpdateAppWidgetsXml(File appWidgetXmlFile)
	throws XmlPullParserException, IOException {
		FileInputStream appWidgetXmlStream = new FileInputStream(appWidgetXmlFile);
		
		try
		{
			XmlPullParser xmlParser = Xml.newPullParser();
	
			AppWidgets appWidgets = new AppWidgets();
			
			xmlParser.setInput(appWidgetXmlStream, null);
			
			while (true)
			{
				// Events other than start tags are ignored, and the loop ends only at
				// END_DOCUMENT.
				int eventType = xmlParser.next();
				
				if (eventType == XmlPullParser.START_TAG)
				{
					String name = xmlParser.getName();
					
					if ("p".equals(name))
					{
						// <p pkg="com.cooliris.media" cl=".GridActivity" />
						String pkg = xmlParser.getAttributeValue(null, "pkg");
						String cl = xmlParser.getAttributeValue(null, "cl");
						
						LauncherMapping.Definition definition = this.launcherMappings.findWidget(pkg, cl);
						
						// Mapping happens only when LauncherMappings knows the pkg/cl pair and its
						// mapper reports that mapping is required on this device.
						if (definition != null && definition.getMapper().isMapRequired(this.context))
						{
							logger.info("Mapping is required for " + definition.getParent().getName());
							
							// Looks in the same parent for the definition whose matcher fits this
							// device.
							LauncherMapping.Definition updatedDef = definition.getParent().findByMatcher(this.context);
							
							ContentValues contentValues = new ContentValues();
							
							contentValues.put("packageName", pkg);
							contentValues.put("className", cl);
							
							if (updatedDef != null)
							{
								// The mapper rewrites packageName and className in the
								// ContentValues, and these are read back as the new pkg and cl.
								updatedDef.getMapper().map(contentValues);
								
								pkg = contentValues.getAsString("packageName");
								cl = contentValues.getAsString("className");
								
								appWidgets.updated = true;
							}
							else
							{
								// Without a match, the original pkg and cl are kept and updated is
								// left as it was.
								logger.warning("Unable to update map for " + definition.getParent().getName() + " (" + pkg + "/" + cl + ") restore may fail");
							}
						}
						
						// Every p element is kept, in document order, whether it was mapped or
						// not.
						appWidgets.packages.add(new Package(pkg, cl));
					}
					else if ("h".equals(name))
					{
						//<h pkg="com.cooliris.media" id="1" />
						String pkg = xmlParser.getAttributeValue(null, "pkg");
						String id = xmlParser.getAttributeValue(null, "id");
						
						appWidgets.hosts.add(new Host(pkg, id));
					}
					else if ("g".equals(name))
					{
						// <g id="1" h="1" p="0" />
						String id = xmlParser.getAttributeValue(null, "id");
						String host = xmlParser.getAttributeValue(null, "h");
						String provider = xmlParser.getAttributeValue(null, "p");
						
						// A missing p attribute gives a null provider, which saveAppWidgetsXml
						// leaves out.
						appWidgets.ids.add(new AppWidgetId(id, host, provider));
					}
				}
				
				if (eventType == XmlPullParser.END_DOCUMENT)
				{
					break;
				}
			}
			
			return appWidgets;
		}
		finally
		{
			IOUtils.closeQuietly(appWidgetXmlStream);
		}
	}
	
	private static class Package {
		String pkg;
		String cl;
		
		Package(String pkg, String cl) {
			this.pkg = pkg;
			this.cl = cl;
		}
	}
	
	private static class Host {
		String pkg;
		String id;
		
		public Host(String pkg, String id) {
			this.pkg = pkg;
			this.id = id;
		}
	}
	
	private static class AppWidgetId {
		String id;
		String host;
		String provider;
		
		public AppWidgetId(String id, String host, String provider) {
			this.id = id;
			this.host = host;
			this.provider = provider;
		}
	}

	private static class AppWidgets {
		List<Package> packages = Lists.newArrayList();
		List<Host> hosts = Lists.newArrayList();
		List<AppWidgetId> ids = Lists.newArrayList();
		
		/**
		 * Set once any p element is remapped. It decides whether a new file is written.
		 */
		boolean updated = false;
	}
}

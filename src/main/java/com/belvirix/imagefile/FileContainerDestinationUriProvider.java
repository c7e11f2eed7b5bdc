/*
 * Restores a file container's data into another application's content provider. readProperties
 * stores the source uri and length. restoreFileData rebuilds a map from read uris to write uris
 * with BuildPotentialAppsList, looks up the stored uri, and writes the bytes through a file
 * descriptor opened for writing on the mapped uri. When no write uri is found or it cannot be
 * opened, the data is skipped so the reader still ends past this container.
 */
package com.belvirix.imagefile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.imagefile.storage.IImageReader;
import com.belvirix.imagefile.storage.StreamImageWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileContainerDestinationUriProvider implements IFileContainerDestination {
	private static Logger logger = Logger.getLogger(FileContainerDestinationUriProvider.class.getName());
	Uri contentUri;
    /**
     * Keys and values are full uri strings, matched exactly against contentUri.toString(), so any
     * textual difference such as a trailing slash finds nothing.
     */
    private HashMap<String,String> urirestoremap;
    int length;
    IContentUriMap uriMap;
    IContentResolver contentResolver;
    private Context context;
    
    @Inject
    public FileContainerDestinationUriProvider(
        IContentUriMap uriMap, 
        IContentResolver contentResolver,
        Context context
    ) {
    	this.context = context;
        this.uriMap = uriMap;
        this.contentResolver = contentResolver;
    }

	public int expectedNumberOfProperties() {
		return 2;
	}

	public int getLength() {
		return this.length;
	}

	public void readProperties(ContainerReader containerReader)
			throws ImageFileFormatException, IOException {
		Property property = containerReader.readVerfiedProperty(FileContainer.CONTENT_URI, ContainerValueType.StringType);
		this.contentUri = Uri.parse(property.getValue().getStringValue());
		
		this.length = containerReader.readVerfiedProperty(FileContainer.LENGTH, ContainerValueType.Int32Type).getValue().getInt32Value();
	}
	
	 /**
	  * Combines fixed uri pairs with pairs built from the provider authorities of non-system
	  * packages, and returns the total entry count.
	  */
	 public int BuildPotentialAppsList()
	 {
		 // The map is rebuilt on each call, so it reflects the packages installed when each
		 // container is restored. Some fixed pairs map a read uri to a separate write uri, and one
		 // maps a uri to itself.
		 urirestoremap = new HashMap<String,String>();

		// add a few known sprite ones and not known posted ones
		urirestoremap.put("content://aHome/AnalogDbGet","content://aHome/AnalogDbPut");
		urirestoremap.put("content://aHome/DigitalDbGet","content://aHome/DigitalDbPut");
		urirestoremap.put("content://aHome/StockDbGet","content://aHome/StockDbPut");
		urirestoremap.put("content://aHome/WeatherDbGet","content://aHome/WeatherDbPut");
		urirestoremap.put("content://aHome/EspnDbGet","content://aHome/EspnDbPut");
		urirestoremap.put("content://com.streamfurious.android.free.providers.appstate/get","content://com.streamfurious.android.free.providers.appstate/put");
		urirestoremap.put("content://com.akproduction.provider.AKNotepad/notes","content://com.akproduction.provider.AKNotepad/notes");
	     
         List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(
            PackageManager.GET_PROVIDERS
        );
        
         for (int x = 0; x < infos.size(); x++) {
             ProviderInfo[] providers = infos.get(x).providers;
                
             // Packages that declare no providers have a null array here.
             if (null == providers) {
                 continue;
             }
             
             for (int y = 0; y < providers.length; y++) {
                 if ((providers[y].applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                     logger.fine("auth: " + providers[y].authority);
                     String baseuri = "content://" + providers[y].authority;
                     urirestoremap.put(baseuri + "/PrefGet", baseuri + "/PrefPut" );
                     urirestoremap.put(baseuri + "/AppDbGet", baseuri + "/AppDbPut");
                }
             }
         }
         return urirestoremap.size();
	 }

	/**
	 * Uses contentUri and length set by readProperties, so it must run after that method.
	 */
	public void restoreFileData(IImageReader imageReader) throws IOException {
		if (this.BuildPotentialAppsList() > 0) {
			String urimapstr = this.urirestoremap.get(this.contentUri.toString());
			if(urimapstr != null) {
				Uri newUri = Uri.parse(urimapstr);
				if(newUri != null){
			        try {
			        	// Support a chunked field reader.
			    		ParcelFileDescriptor pfd = 	this.contentResolver.openFileDescriptor(newUri, "w");
			            ParcelFileDescriptor.AutoCloseOutputStream dlStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
			            try {
			        	StreamImageWriter fileWriter = new StreamImageWriter(dlStream);
			        	ImageCopy.copyBytes(imageReader, fileWriter, length);		
			            } finally {
			            	dlStream.close();
			            }
	                    // Observers of the write uri are notified only after the stream is closed.
	                    // The method then returns so that the skip below is not applied to data
	                    // already consumed.
	                    this.contentResolver.notifyChange(newUri);
	                    return;
			        } catch (FileNotFoundException e2) {
		                logger.log(Level.WARNING,"Unable to restore " + newUri.toString(),e2);
			        }
				}else{
	                logger.log(Level.WARNING,"Unable to parse uri " + this.contentUri.toString());
				}
			}else {
                logger.log(Level.WARNING,"Unable to restore uri " + this.contentUri.toString());
			}				
		} else {
            logger.log(Level.WARNING,"Application not found " + this.contentUri.toString());
		}
		// Reached on every path that wrote nothing, which keeps the reader aligned with what
		// follows the data. IOExceptions other than FileNotFoundException propagate without this
		// skip.
		imageReader.skip(length);
	}
}

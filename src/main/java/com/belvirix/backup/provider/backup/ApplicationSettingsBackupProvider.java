package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceUri;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.events.EventAggregator;
import com.belvirix.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class ApplicationSettingsBackupProvider extends BackupProviderBase
{
	private static final String BACKUP_CONTENT_DIRECTORY = "/backup";
	private static Logger logger = Logger.getLogger(ApplicationSettingsBackupProvider.class.getName());
	private final IContentResolver contentResolver;
	private final Context context;
	/**
	 * Null until buildProviderList runs, then replaced with a fresh list on each call.
	 */
	private LinkedList<Uri> uriList;
	public static final EntryType ENTRY_ID = EntryType.ApplicationSettings;
	
	// Provider authorities excluded from the settings backup
	private static final String[] FILTERED_AUTHORITIES_ARRAY = new String[] {
		"com.metago.astro.filesystem", 
		"com.metago.astro.compressed",
		"com.google.android.apps.unveil.lastimage"
	};
	private static final List<String> FILTERED_AUTHORITIES = Arrays.asList(FILTERED_AUTHORITIES_ARRAY);
	
	@Inject
	public ApplicationSettingsBackupProvider(IContentResolver contentResolver, Context context) {
		super(Category.ApplicationSettings, ENTRY_ID);
		this.contentResolver = contentResolver;
		this.context = context;
	}
	
	private void buildProviderList() 
	{
		this.uriList = new LinkedList<Uri>();
		// GET_PROVIDERS is needed so that packageInfo.providers is filled in.
		List<PackageInfo> packageInfos = this.context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		for(PackageInfo packageInfo: packageInfos)
		{
			// providers is null for packages that declare no content provider.
			if(packageInfo.providers != null)
			{
				for(ProviderInfo providerInfo: packageInfo.providers)
				{
					if(providerInfo != null)
					{
						ApplicationInfo applicationInfo = providerInfo.applicationInfo;
						// Providers with no applicationInfo, or belonging to a system app, are
						// skipped.
						if(applicationInfo != null && 
							(applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
						{
							// Is the provider in our known black list?
							if(FILTERED_AUTHORITIES.contains(providerInfo.authority))
							{
								// Yep, don't add to the URI list
								continue;
							}
							
							Uri uri = Uri.parse("content://" + providerInfo.authority + BACKUP_CONTENT_DIRECTORY);
							// Only URIs that can actually be opened are kept, so backup does not
							// meet providers that lack a /backup path.
							if(isUriValid(uri))
							{								
								logger.fine("Adding uri to app settings backup list " + uri);
								uriList.add(uri);
							}
						}
					}
				}
			}
		}
	}
	
	private boolean isUriValid(Uri uri)
	{
		// Stays false if opening fails or throws. If openFileDescriptor returns null, the close
		// call throws, and that exception is caught here too.
		boolean isValid = false;
		
		if(uri != null)
		{
			try
			{
				ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r");
				descriptor.close();
				
				isValid = true;
			}
			catch(Exception exception)
			{
			}
		}
		
		return isValid;
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		// Indicate that at least one of these entry types exists
		index.updateCategoryEntryItem(this.getCategory(), ENTRY_ID, 1);
		// Recorded as 0 before the provider scan, so the entry type is present even if
		// buildProviderList throws.
		index.updateCategoryEntryItem(this.getCategory(), EntryType.ApplicationSettingsData, 0);
	
		// Now work out how many more are really there
		buildProviderList();
		// Uses the count that survived filtering and probing. For example, three providers that
		// open give a value of 3.
		index.updateCategoryEntryItem(this.getCategory(), EntryType.ApplicationSettingsData, uriList.size());
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		super.backup(imageFileWriter, index);
		
		// Iterates the list built in buildIndex without probing again, so a URI that stopped
		// opening since then fails in writeAppSettingsData.
		for (Uri uri : this.uriList)
		{
			FileContainerBackup fileContainer = new FileContainerBackup(new FileContainerSourceUri(uri, this.contentResolver), getCategory(), EntryType.ApplicationSettingsData);
			// Only prepareBackup is called. The payload is then copied straight into the writer's
			// stream below.
			fileContainer.prepareBackup(imageFileWriter);
			
			writeAppSettingsData(imageFileWriter.getStream(), uri);
			
			EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(this.getCategory()));
		}
	}
    
    private void writeAppSettingsData(OutputStream outputStream, Uri uri) throws IOException {
		ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "r");
    	// Closing this AutoCloseInputStream also closes pfd, so the finally block releases both.
    	InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
		   	
	   	try
	   	{
	   		IOUtils.copyStream(inputStream, outputStream);
	   	}
	   	finally
	   	{
	   		// Only the input side is closed. The output stream belongs to the image writer and
	   		// stays open for later entries.
	   		inputStream.close();
	   	}
    }
}

/*
 * Counts and backs up the APK files of installed apps. An app qualifies only if it is not a system
 * app, is not installed under the forward-locked app-private directory, and has an APK file that
 * exists and can be read. shouldBackup applies this test in both buildIndex and backup, and each
 * pass asks the package manager for the app list afresh. buildIndex counts apps only if a
 * read-write probe of the telephony SMS/MMS database succeeds, but backup does not repeat that
 * probe. As a result, the two passes can disagree on how many apps there are.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.google.inject.Inject;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceFile;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.events.EventAggregator;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

public class ApplicationBackupProvider extends BackupProviderBase
{
    /**
     * The key under which BackupProviderModule binds this class in its EntryType multibinder.
     */
    public static final EntryType ENTRY_ID = EntryType.Applications;
  
    Logger logger = Logger.getLogger(ApplicationBackupProvider.class.getName());

    private final Context context;
    
    /**
     * Set once in the constructor and read only by isFowardLocked for its prefix comparison.
     */
    private File drmAppPrivateInstallDir;

    
    @Inject
    public ApplicationBackupProvider(Context context) {
        super(Category.Applications, ENTRY_ID);
        this.context = context;
        
        // Forward-locked apps are installed under the data directory's app-private folder
        File dataDir = Environment.getDataDirectory();
        drmAppPrivateInstallDir = new File(dataDir, "app-private");
    }
    
    /**
     * Probe only: opens the file read-write (OPEN_READWRITE) and closes it at once. A null handle or any
     * SQLiteException both yield false.
     */
    public boolean canAccessDatabase(String databasename){    
    	// Starts true and is cleared when the open yields no handle or throws SQLiteException.
    	boolean goodDB = true;
    	try {
    		SQLiteDatabase database = SQLiteDatabase.openDatabase(databasename, null, SQLiteDatabase.OPEN_READWRITE);
    		if (database != null){
    			database.close();
    		}
    		else{
    			goodDB = false;
    		}
    	}
    	catch(SQLiteException ex){
    		goodDB = false;
    	} 
    	return goodDB; 	
    }
    
    @Override
    public void buildIndex(Index index) throws Exception {
    	
    	// If the probe fails, this provider records nothing in the index, although backup may
    	// still write APKs.
    	if(canAccessDatabase("/data/data/com.android.providers.telephony/databases/mmssms.db")){  		
    		List<ApplicationInfo> infos = context.getPackageManager().getInstalledApplications(0);
    		for (ApplicationInfo info : infos)
    		{
    			File apk = new File(info.sourceDir);
    			if(shouldBackup(info, apk))
    			{
    				// Called once per qualifying app with the value 1.
    				index.updateCategoryEntryItem(getCategory(), EntryType.FileApplication, 1);
    			}
    		}
    	}
    }

    @Override
    public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
        // The base class runs first, before any APK container is written.
        super.backup(imageFileWriter, index);
        
    	List<ApplicationInfo> infos = context.getPackageManager().getInstalledApplications(0);
		for (ApplicationInfo info : infos)
		{
			File apk = new File(info.sourceDir);
			if(shouldBackup(info, apk))
			{
				// The container reads the APK from the path in sourceDir and files it as
				// EntryType.FileApplication.
				FileContainerBackup fileContainer = new FileContainerBackup(new FileContainerSourceFile(info.sourceDir), getCategory(), EntryType.FileApplication);
				fileContainer.backup(imageFileWriter);
				
				logger.info("Backup apk " + apk.getPath());
				
				// An ItemCompleteEvent for this category is published after each APK is written,
				// so observers see one event per qualifying app.
				EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(this.getCategory()));			
			}
		}
    }
    
    protected boolean shouldBackup(ApplicationInfo applicationInfo, File
    		apkFile)
    {
    	// The forward-locked test comes first, so such apps are skipped whatever their flags are.
    	if(isFowardLocked(applicationInfo))
    	{
    		return false;
    	}
    	else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
    	{
    		return false;
    	}
    	
    	// An app that passes both flag tests is still skipped if its APK is missing or unreadable.
    	return apkFile.exists() && apkFile.canRead();
    }

	protected boolean isFowardLocked(ApplicationInfo applicationInfo)
	{
        // This is a plain string prefix test. For example, if the data directory is /data, a
        // sourceDir of /data/app-private/x.apk matches and x.apk is treated as forward-locked.
        return applicationInfo.sourceDir.startsWith(drmAppPrivateInstallDir.getAbsolutePath());
    }

}

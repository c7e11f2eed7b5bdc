/*
 * Records which home launcher is the default as one property in the Home category. buildIndex asks
 * SystemServiceHelper whether the system service is installed and either counts one item or marks
 * the entry unsupported. backup first lets the superclass write the root entry, then writes a
 * container holding the single default_home_launcher property. It gets that property's value by
 * binding synchronously to ISystemService.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.belvirix.android.SynchronousServiceConnectionHelper;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.system.backup.ISystemService;
import com.belvirix.system.backup.SystemServiceHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

public class DefaultHomeLauncherBackupProvider extends BackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.DefaultHomeLauncher;
	
	private static final Logger logger = Logger.getLogger(DefaultHomeLauncherBackupProvider.class.getSimpleName());

    /**
     * Property name under which the launcher package is stored in the image.
     */
    public static final String DEFAULT_HOME_LAUNCHER = "default_home_launcher";
    
    /**
     * The two package names that can be stored as the property value; any other launcher leaves it
     * null.
     */
    public static final String LG_LAUNCHER_PACKAGE_NAME = "com.lge.launcher2";
    public static final String EASYUI_PACKAGE_NAME = "com.lge.easyui";
    
    private final Context context;
	
	@Inject
	public DefaultHomeLauncherBackupProvider(Context context) {
		super(Category.Home, ENTRY_ID);
		this.context = context;

	}
	
	@Override
	public void buildIndex(Index index) throws Exception {
		// The install check alone decides between one indexed item and an unsupported entry.
		if( SystemServiceHelper.isInstalled(this.context) ) {
			index.updateCategoryEntryItem(this.getCategory(), EntryType.DefaultHomeLauncher, 1);
		} else {
			index.setCategoryEntryItemUnsupported(this.getCategory(),
					EntryType.DefaultHomeLauncher);
		}
	}
	
	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		// The superclass writes first, then this provider's property container follows.
		super.backup(imageFileWriter, index);
		BufferedContainer propertyWriter = BufferedContainer.createForWrite(getCategory(),
				EntryType.DefaultHomeLauncher);
		try {
			// The value is null when neither launcher is the default or the remote call fails.
			propertyWriter.addProperty(DEFAULT_HOME_LAUNCHER, new PropertyValue(this.getDefaultHomeLauncher()));
			propertyWriter.write(imageFileWriter);
			logger.finest("Number of property: " + propertyWriter.getNumberOfProperties());
		} catch (ImageFileFormatException e) {
			e.printStackTrace();
			// Format and I/O errors are wrapped in InvocationTargetException after printing the
			// stack trace, so callers see one exception type for a failed write.
			throw new InvocationTargetException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new InvocationTargetException(e);
		}
	}
	
	/**
	 * Binds to ISystemService and asks about the LG launcher first, then Easy UI; the first true
	 * answer wins, and a RemoteException falls through to null.
	 */
	private String getDefaultHomeLauncher() {
		SynchronousServiceConnectionHelper connectionHelper = new SynchronousServiceConnectionHelper();
		Intent intent = new Intent(ISystemService.class.getName());
		IBinder binder = connectionHelper.connectSynchronous(context, intent);
		ISystemService service = ISystemService.Stub.asInterface(binder);
		try {
			if( service.isLGLauncherDefaultHomeLauncher() ) {
				return LG_LAUNCHER_PACKAGE_NAME;
			} else if ( service.isEasyUIDefaultHomeLauncher() ) {
				return EASYUI_PACKAGE_NAME;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

}

package com.belvirix.backup.updatenotification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.URI;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.utils.URIUtils;

/** Class used to assist in generating the URI that is used to check for updates.
 */
public class UpdateQueryBuilder {

	private static Logger logger = Logger.getLogger(UpdateQueryBuilder.class.getName());
	
	private Context context;
	
	//URI Constants
	private static final String AUTHORITY = "api.update-server.example";
	private static final int PORT = 80;

	//Settings (in the "belvirix.backup" preferences) that name another update server; the defaults are the constants above
	private static final String HOST_SETTING = "update_server_host";
	private static final String PORT_SETTING = "update_server_port";

	//URI Paramater Names (URI Builder Supports): 
	private static final String PRODUCT = "product";		//Product name
	private static final String OEM = "oem";			//OEM/Vendor used as a separate catalog for retail Market
	private static final String APP_VERSION = "app_version";	//Version of the application
	private static final String OS = "os";
	private static final String OS_DATA = "osdata"; 		// ; delim: [0] = OS Version [1] = Brand [2] = Model Number
	
	//Constants
	private static final String OEM_NAME = "Retail";		//OEM Name used for retail market

	public UpdateQueryBuilder(Context context)
	{
		this.context = context;
	}
	
	public String getServerAddress()
	{
		return context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE).getString(HOST_SETTING, AUTHORITY);
	}

	private int getServerPort()
	{
		return context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE).getInt(PORT_SETTING, PORT);
	}
	
	/** Generates the update query URI from the current application and device information.
	 * 
	 * @return The URI used to check for updates, or null if it could not be built.
	 */
	public URI generateQueryURL()
	{
		URI uri = null;
		try {
			uri = buildQueryURL(context.getPackageName(),OEM_NAME,getApplicationVersion(),"Android",Build.VERSION.RELEASE,Build.BRAND,Build.MODEL);
		} catch (PackageManager.NameNotFoundException e) {
			logger.log(Level.SEVERE,"Unable to build update query",e);
		}
		
		return uri;
	}
	
	/** Builds a URI from the given information.
	 * 
	 * @param product Name of the application (e.g. com.belvirix.backup)
	 * @param oem OEM/Vendor used as a separate catalog for retailers
	 * @param appVersion Version of the application.
	 * @param os Name of the operating system (e.g. Android)
	 * @param osVersion Version of the operating system.
	 * @param deviceMake Make of the device (e.g. Motorola)
	 * @param deviceModel Model of the device (e.g. Droid)
	 * @return Properly formated URI for the given input parameters.
	 */
	public URI buildQueryURL(
			String product,
			String oem,
			String appVersion,
			String os,
			String osVersion,
			String deviceMake,
			String deviceModel){
		
		StringBuilder query = new StringBuilder();
		URI uri = null;
		//Build the URI
		//[Protocol] + [Host]/[Version Check Path] + [GET Key:Value Pairs]
		
		try {
			query.append(PRODUCT+"="+URLEncoder.encode(product));
			query.append("&"+OEM+"="+URLEncoder.encode(oem));
			query.append("&"+APP_VERSION+"="+URLEncoder.encode(appVersion));
			query.append("&"+OS+"="+URLEncoder.encode(os));
			query.append("&"+OS_DATA+"="+URLEncoder.encode(osVersion+";"+deviceMake+";"+deviceModel));

			uri = URIUtils.createURI("http", getServerAddress(), getServerPort(), "checkupdates.spx", query.toString(), null);
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Unable to build update query",e);
		}
		return uri;
	}
	
	private String getApplicationVersion() throws PackageManager.NameNotFoundException{
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

		return info.versionName;
	}

}

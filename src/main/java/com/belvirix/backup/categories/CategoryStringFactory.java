/*
 * Resolves a localized title and description for each backup Category from Android string
 * resources. The constructor reads all strings once from the given Context into two maps keyed by
 * the same 16 categories, and the two getters then only look them up. Lookups never return null: a
 * category with no entry is logged and yields an empty string, so callers can display the result
 * directly.
 */
package com.belvirix.backup.categories;

import android.content.Context;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class CategoryStringFactory {

	private static Logger logger = Logger.getLogger(CategoryStringFactory.class.getName());
    
	Map<Category,String> titleMap = new HashMap<Category, String>();
    Map<Category,String> subtitleMap = new HashMap<Category, String>();
	
    /**
     * All 32 strings are read here, so the factory reflects the locale active when it is built; a
     * null context fails on the first getString with the declared NullPointerException.
     */
    public CategoryStringFactory(Context context) throws NullPointerException {
		titleMap = new HashMap<Category,String>();
    	titleMap.put(Category.Bookmarks, context.getString(R.string.bookmarks));
    	titleMap.put(Category.Home, context.getString(R.string.home_screen));
    	titleMap.put(Category.Calendar, context.getString(R.string.calendar));
    	titleMap.put(Category.Contacts, context.getString(R.string.contacts));
    	titleMap.put(Category.Sms, context.getString(R.string.sms));
    	titleMap.put(Category.SystemSettings, context.getString(R.string.system_settings));
    	titleMap.put(Category.CallLogs, context.getString(R.string.call_log));
    	titleMap.put(Category.Photos, context.getString(R.string.photos));
    	titleMap.put(Category.Video, context.getString(R.string.video));
    	titleMap.put(Category.Mms, context.getString(R.string.mms));
    	titleMap.put(Category.Audio, context.getString(R.string.audio));
    	titleMap.put(Category.ApplicationSettings, context.getString(R.string.application_settings));
    	titleMap.put(Category.Applications, context.getString(R.string.applications));
    	titleMap.put(Category.ApplicationsPreInstalled, context.getString(R.string.applications_preinstalled));
    	titleMap.put(Category.ApplicationsDownloaded, context.getString(R.string.applications_downloaded));
    	titleMap.put(Category.Mail, context.getString(R.string.mail));    	
    	
    	// Keys match titleMap exactly, so every category that has a title also has a description.
    	subtitleMap = new HashMap<Category,String>();
		subtitleMap.put(Category.Bookmarks, context.getString(R.string.bookmarks_description));
    	subtitleMap.put(Category.Home, context.getString(R.string.home_screen_description));
		subtitleMap.put(Category.Calendar, context.getString(R.string.calendar_description));
		subtitleMap.put(Category.Contacts, context.getString(R.string.contacts_description));
		subtitleMap.put(Category.Sms, context.getString(R.string.sms_description));
		subtitleMap.put(Category.SystemSettings, context.getString(R.string.system_settings_description));
		subtitleMap.put(Category.CallLogs, context.getString(R.string.call_log_description));
		subtitleMap.put(Category.Photos, context.getString(R.string.photos_description));
		subtitleMap.put(Category.Video, context.getString(R.string.video_description));
		subtitleMap.put(Category.Mms, context.getString(R.string.mms_description));
		subtitleMap.put(Category.Audio, context.getString(R.string.audio_description));
		subtitleMap.put(Category.ApplicationSettings, context.getString(R.string.application_settings_description));
		subtitleMap.put(Category.Applications, context.getString(R.string.applications_description));
		subtitleMap.put(Category.ApplicationsPreInstalled, context.getString(R.string.applications_preinstalled_description));
		subtitleMap.put(Category.ApplicationsDownloaded, context.getString(R.string.applications_downloaded_description));
		subtitleMap.put(Category.Mail, context.getString(R.string.mail_description));		
    }

	/**
	 * Looks the category up in titleMap; a category outside the 16 mapped ones, or null, which
	 * HashMap accepts as a key, misses, logs at INFO and returns an empty string, for example a
	 * new enum value added without a title gives "".
	 */
	public String getLocalCategoryTitleString(Category category) {
		String s = titleMap.get(category);
		if (s == null) {
			logger.info("Title mapping for category " + category + " could not be found");
			s = new String("");
		}
		return s;
	}
	
	/**
	 * Same lookup rule as the title getter but against subtitleMap, so a missing entry gives an
	 * empty string after an INFO log rather than null.
	 */
	public String getLocalCategorySubtitleString(Category category) {
		String s = subtitleMap.get(category);
		if (s == null) {
			logger.info("Subtitle mapping for category " + category + " could not be found");
			s = new String("");
		}
		return s;
	}
}

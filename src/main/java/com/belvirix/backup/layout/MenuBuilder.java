/*
 * Builds options menus and handles their selections for several activities. The setup methods add
 * items under the id constants declared here, and menuItemSelected maps the chosen item back to an
 * action by its id. Those actions start the settings screen, open the support page in a viewer, or
 * check or uncheck every row of a list while marking every category of the current index. The
 * select actions store the passed context and its index in fields, which each such call
 * overwrites.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.belvirix.backup.R;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.settings.PreferencesActivity;
import com.belvirix.operationcontext.IOperationContext;

public class MenuBuilder {
	// MENU Options
    public static final int VIEW_LOGS = Menu.FIRST;
    public static final int SETTINGS  = Menu.FIRST + 1;
    public static final int HELP      = Menu.FIRST + 2;
    public static final int ABOUT     = Menu.FIRST + 3;
    public static final int SELECT_ALL  = Menu.FIRST + 4;
    public static final int SELECT_NONE = Menu.FIRST + 5;

    public static final int SCHEDULE_DONE = 8;
    public static final int SCHEDULE_EDIT = 9;
    
	// URLs
    private static final String SUPPORT_URL = "http://www.support-site.example/Support/FAQ/Android-Backup/Android-Backup-2-0-User-Guide";
    
    private IOperationContext operationContext;
    private Index index;
    
    /**
     * Adds the help and about items and always returns true.
     */
    public boolean setBasicMenu(Resources thisResource, android.view.Menu menu) throws Exception {
    	menu.add(0, MenuBuilder.HELP,      0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
    	menu.add(0, MenuBuilder.ABOUT,     0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
    	
    	return true;
    }
    
    public boolean setUpScheduleMenu(Resources thisResource, android.view.Menu menu) throws Exception {
    	menu.add(0, MenuBuilder.HELP,      0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
    	menu.add(0, MenuBuilder.ABOUT,     0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
    	
    	return true;
    }

    /**
     * Same as the schedule menu, with an edit item added first.
     */
    public boolean setUpScheduleEditMenu(Resources thisResource, android.view.Menu menu) throws Exception {
    	menu.add(0, MenuBuilder.SCHEDULE_EDIT, 0, R.string.schedule_menu_edit).setIcon(android.R.drawable.ic_menu_edit);
    	menu.add(0, MenuBuilder.HELP,      0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
    	menu.add(0, MenuBuilder.ABOUT,     0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
    	
    	return true;
    }

	/**
	 * Passes a null context, so it suits only items other than SELECT_ALL and SELECT_NONE, which
	 * read that context.
	 */
	public boolean menuItemSelected(Activity rootActivity, MenuItem item) throws Exception
	{
		return menuItemSelected(rootActivity, item, null);
	}

	public boolean menuItemSelected(Activity rootActivity, MenuItem item, Object operationContextObject) throws Exception {
		boolean result = true;
		
		// Any id without a case here, including ABOUT, SCHEDULE_DONE and SCHEDULE_EDIT, reaches
		// default and returns false. VIEW_LOGS has a case that does nothing and returns true.
		switch (item.getItemId()) {
			case VIEW_LOGS:  // View Logs
				break;
			case SETTINGS:  // Settings
				rootActivity.startActivity(new Intent(
						rootActivity.getApplicationContext(), PreferencesActivity.class));
				break;
			case HELP:  // Help
				rootActivity.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse(MenuBuilder.SUPPORT_URL)));
				break;
			case SELECT_ALL:
				// SELECT_ALL and SELECT_NONE need rootActivity to be a ListActivity and operationContextObject an
				// IOperationContext, or the casts throw ClassCastException.
				ListActivity allList = (ListActivity)rootActivity;
				
				// Select all list items
				for(int i = 0; i < allList.getListAdapter().getCount(); i++) {
					allList.getListView().setItemChecked(i, true);
				}

				// Update index category selection				
				operationContext = (IOperationContext)operationContextObject;
				this.index = operationContext.getCurrentIndex();

				// Iterates the index for its categories and marks each one selected through the
				// same index object, so the index matches the fully checked list.
				for (CategoryIndexItem item1 : operationContext.getCurrentIndex()) {
					this.index.setCategorySelected(item1.getCategory(), true);
				}
				break;
			case SELECT_NONE:
				ListActivity noneList = (ListActivity)rootActivity;
				
				// Deselect all list items
				for(int i = 0; i < noneList.getListAdapter().getCount(); i++) {
					noneList.getListView().setItemChecked(i, false);
				}

				// Update index category selection	
				operationContext = (IOperationContext)operationContextObject;
				this.index = operationContext.getCurrentIndex();

				for (CategoryIndexItem item1 : operationContext.getCurrentIndex()) {
					this.index.setCategorySelected(item1.getCategory(), false);
				}
				break;
			default: 
				result = false;
				break;
		}
		
		return result;		
	}
}

package com.belvirix.backup.ui.home;

import android.view.View;

import com.belvirix.backup.layout.StatusFooter;

/**
 * Gives the home screen the views of the layout for its screen size, and starts a backup from
 * there.
 */
public interface IHomeActivityViewFactory {
	View getBackupButton();

	View getRestoreButton();

	View getScheduleButton();

	void refreshFooter(StatusFooter statusFooter);

	void backup();
}

/*
 * Bundles the Context, UpdateHelper and UpdateQueryBuilder that UpdateAsyncTask reads from its
 * first parameter to build the query URI and contact the update server. All three can be changed
 * through setters. The constructor stores the context through setContext.
 */
package com.belvirix.backup.updatenotification;

import android.content.Context;

public class UpdateParameters {

	private UpdateHelper updateHelper;
	private UpdateQueryBuilder updateQueryBuilder;
	private Context context;
	
	public UpdateParameters(Context context,UpdateHelper updateHelper,UpdateQueryBuilder updateQueryBuilder){

		this.setContext(context);
		this.updateHelper = updateHelper;
		this.updateQueryBuilder = updateQueryBuilder;
	}

	public UpdateHelper getUpdateHelper() {
		return updateHelper;
	}

	public void setUpdateHelper(UpdateHelper updateHelper) {
		this.updateHelper = updateHelper;
	}

	public UpdateQueryBuilder getUpdateQueryBuilder() {
		return updateQueryBuilder;
	}

	public void setUpdateQueryBuilder(UpdateQueryBuilder updateQueryBuilder) {
		this.updateQueryBuilder = updateQueryBuilder;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}

package com.belvirix.backup.provider.restore.calendarcontract;

import android.net.Uri;

import com.belvirix.backup.content.IUriBuilder;

/**
 * Builds the insert uri of a calendar contract table as a sync adapter call: the uri is given
 * caller_is_syncadapter=true and the account name and type of the row being restored, which the
 * calendar provider requires for inserting calendars.
 */
public class SyncProviderUriBuilder implements IUriBuilder {

	/**
	 * Supplies the account of the row being restored. It is asked again on every getUri call.
	 */
	public interface AccountInfoProvider {
		String getAccountName();
		String getAccountType();
	}

	private final Uri uri;
	private final AccountInfoProvider accountInfoProvider;

	public SyncProviderUriBuilder(Uri uri, AccountInfoProvider accountInfoProvider) {
		this.uri = uri;
		this.accountInfoProvider = accountInfoProvider;
	}

	@Override
	public Uri getUri() {
		return uri.buildUpon()
				.appendQueryParameter("caller_is_syncadapter", "true")
				.appendQueryParameter("account_name", accountInfoProvider.getAccountName())
				.appendQueryParameter("account_type", accountInfoProvider.getAccountType())
				.build();
	}
}

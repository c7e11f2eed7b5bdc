/*
 * Contract that lists the item ids under a content URI and maps each id to its own URI.
 */
package com.belvirix.backup.content;

import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.IQueryBuilder;

public interface BackupUriByItemResolver 
{
	Iterable<Long> getItemIds(Uri uri,
			IContentResolver contentResolver,			
			IQueryBuilder queryBuilder);
	
	Uri getItemUri(long itemId);

}

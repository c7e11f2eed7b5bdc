/*
 * Checks that restoring a mail message rewrites its _account column through the ContentUriMap of
 * restored accounts. The backup's account row 3 is recorded under Mail.Accounts.CONTENT_URI as the
 * new Uri ending in 7, so onContentValues changes the message's "_account" from "3" to "7" in
 * place.
 */
package com.belvirix.backup.provider.restore.mail;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import com.belvirix.android.content.Mail;
import com.belvirix.backup.content.ContentUriMap;

import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A restored message points at the id its account received on this device, as the summary does. */
@RunWith(RobolectricTestRunner.class)
public class MailAllMessagesRestoreProviderTest {
	@Test
	public void messageFollowsItsRestoredAccount() {
		ContentUriMap accounts = new ContentUriMap();
		accounts.addUri(Mail.Accounts.CONTENT_URI, "3", Uri.withAppendedPath(Mail.Accounts.CONTENT_URI, "7"));
		MailAllMessagesRestoreProvider provider = new MailAllMessagesRestoreProvider(null, accounts, Logger.getAnonymousLogger());
		ContentValues message = new ContentValues();
		message.put("_id", "12");
		message.put("_account", "3");

		// The same ContentValues object is checked afterwards, so the provider must change it in
		// place rather than return a copy.
		provider.onContentValues(message);

		assertEquals("7", message.getAsString("_account"));
	}
}

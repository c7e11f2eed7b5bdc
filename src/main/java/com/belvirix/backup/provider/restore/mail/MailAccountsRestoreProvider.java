/*
 * Restores the mail accounts table from a backup image into the device's accounts content URI. The
 * base class does the row work with the account columns listed below, an identity URI builder and
 * _id as the key column. isSupported checks the device's accounts provider with sample values, and
 * preRestore acts on the table before any row arrives. The other mail providers translate _account
 * through the account mappings, so this provider needs to finish before theirs.
 */
package com.belvirix.backup.provider.restore.mail;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Mail;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

/**
 * Restores rows of Mail.Accounts. The messages, summary, mailbox and meeting providers rewrite their
 * _account column through the URI map keyed by Mail.Accounts.CONTENT_URI, so they depend on the
 * mappings recorded for this table.
 */
public class MailAccountsRestoreProvider extends ContentRestoreProviderBase {
	//Mail Accounts
	private static final String[] MAIL_ACCOUNTS_RESTORE_PROPERTIES = new String[]
	{
		"_id",					"_name",				"_emailaddress",		"_username",
		"_outusername",			"_password",			"_outpassword",			"_desc",
		"_protocol",			"_inserver",			"_inport",				"_outserver",
		"_outport",				"_useSSLin",			"_useSSLout",			"_easDomain", 
		"_easSvrProtocol",		"_easHeartBeatInternal","_easDeviceID",			"_easDeviceType",
		"_useSignature",        "_sizelimit",           "_poll_frequency_number","_fetchMailType",
		"_fetchMailNum",        "_fetchMailDays",       "_previewLinesNumber",  "_fontSize",
		"_deleteFromServer",    "_alwaysBccMyself",     "_askBeforeDelete",     "_enableSDsave",
		"_smtpauth",            "_del",                 "_signature",           "_nextfetchtime",
		"_lastupdatetime",      "_emailnotifications",  "_vibrate",             "_sound",
		"_provider",            "_providerid",          "_replyWithText",       "_defaultaccount",
		"_defaultfolderId",     "_trashfolder",         "_trashfoldertext",     "_trashfolderId",
		"_sentfolder",          "_sentfoldertext",      "_sentfolderId",        "_draftfolder",
		"_draftfolderId",       "_draftfoldertext",     "_outfolderId",         "_flags",
		"_sortby",              "_initalscale",			"AccountVerify"
	};

	/**
	 * Image entry type that this provider restores; it is passed to the base class as its second
	 * argument.
	 */
	public final static EntryType ENTRY_ID = EntryType.MailAccounts;

	/**
	 * Created by Guice. The include filter is built from the account column list, and _id is the
	 * key column name, which preRestore later reads back as idPropertyName.
	 */
	@Inject
	public MailAccountsRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger)
	{
		// The identity URI builder and the target URI are both Mail.Accounts.CONTENT_URI, so rows
		// go into the same table that isSupported probes and preRestore acts on.
		super(Category.Mail, ENTRY_ID, contentResolver, uriMap, new IncludePropertyFilter(MAIL_ACCOUNTS_RESTORE_PROPERTIES), new IdentityUriBuilder(Mail.Accounts.CONTENT_URI), Mail.Accounts.CONTENT_URI, "_id");
	}
	
	/**
	 * The result comes only from a ContentInsertSupported check on the accounts URI, with an _id
	 * and seven text columns filled in. The index and header arguments are not read.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader header)
	{
		return new ContentInsertSupported(getContentResolver(), Mail.Accounts.CONTENT_URI)
				.withValue("_id", "100")
				.withValue("_name", "dummy")
				.withValue("_emailaddress", "dummy")
				.withValue("_username", "dummy")
				.withValue("_outusername", "dummy")
				.withValue("_password", "dummy")
				.withValue("_outpassword", "dummy")
				.withValue("_desc", "dummy")
				.isSupported();
	}
	
	/**
	 * Runs before account rows are restored. It passes the base's contentResolver, contentUri and
	 * idPropertyName (here the accounts URI and _id) to deleteIgnoreUnsupported. Of the mail
	 * providers shown, only this one overrides preRestore.
	 */
	@Override
	public void preRestore(ProviderContext providerContext) {
		ContentUriUtils.deleteIgnoreUnsupported(contentResolver, contentUri, idPropertyName);
	}

}

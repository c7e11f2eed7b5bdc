/*
 * Backs up the mail provider's tables and then the attachment files they refer to. The fourteen
 * URI mappings go to ContentBackupProviderBase; an inspector installed in onBeginContentBackup
 * collects the _filepath value of each MailParts row, and once super.backup returns, every
 * collected path that exists on disk is written as a FileMail container. buildIndex counts mail
 * only when the unread-mail URI passes the insert probe.
 */
package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Mail;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceFile;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.events.EventAggregator;

import java.io.File;
import java.util.LinkedList;
import java.util.logging.Logger;

public class MailBackupProvider extends ContentBackupProviderBase {
	private static Logger logger = Logger.getLogger(MailBackupProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.Mail;
	
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = {
		new ContentUriBackupDefinition(Mail.Providers.CONTENT_URI, EntryType.MailProviders),
		new ContentUriBackupDefinition(Mail.ProviderSettings.CONTENT_URI, EntryType.MailProviderSettings),
		new ContentUriBackupDefinition(Mail.Accounts.CONTENT_URI, EntryType.MailAccounts),
		new ContentUriBackupDefinition(Mail.Messages.CONTENT_URI, EntryType.MailMessages),
		new ContentUriBackupDefinition(Mail.MailBoxs.CONTENT_URI, EntryType.MailMailboxs),
		new ContentUriBackupDefinition(Mail.AllUnreadMail.CONTENT_URI, EntryType.MailAllUnreadMail),
		new ContentUriBackupDefinition(Mail.MessagesSummary.CONTENT_URI, EntryType.MailMessagesSummary),
		new ContentUriBackupDefinition(Mail.AllSummary.CONTENT_URI, EntryType.MailAllSummary),
		new ContentUriBackupDefinition(Mail.AllParts.CONTENT_URI, EntryType.MailAllParts),
		new ContentUriBackupDefinition(Mail.AllMessages.CONTENT_URI, EntryType.MailAllMessages),
		new ContentUriBackupDefinition(Mail.MessageIds.CONTENT_URI, EntryType.MailMessageIds),
		new ContentUriBackupDefinition(Mail.Parts.CONTENT_URI, EntryType.MailParts),
		new ContentUriBackupDefinition(Mail.MeetingMsg.CONTENT_URI, EntryType.MailMeetingMsg),
		new ContentUriBackupDefinition(Mail.Email_History.CONTENT_URI, EntryType.MailEmailHistory)
	};
	
	/**
	 * Attachment paths gathered during one backup run, filled by the property inspector and read
	 * by backup.
	 */
	private LinkedList<String> fileList = new LinkedList<String>();
	
	@Inject
	public MailBackupProvider(IContentResolver contentResolver) {
		super(Category.Mail, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
	}
	
	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		// Clearing first keeps paths from an earlier run from being written twice when the same
		// instance backs up again.
		fileList.clear();
		super.backup(imageFileWriter, index);
		
        for (String fileName : fileList) {
        	File file = new File(fileName);
        	// A missing path is logged and skipped, so one absent attachment does not stop the
        	// remaining files.
        	if (file.exists()) {
        		FileContainerBackup fileContainer = new FileContainerBackup(new FileContainerSourceFile(fileName), getCategory(), EntryType.FileMail);
        		fileContainer.backup(imageFileWriter);
        		
        		// One completion event is published per stored file and none for a missing one.
        		EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(getCategory()));
        	}
        	else {
        		logger.warning("File " + fileName + " could not be found.");
        	}
        }
	}
	
	@Override
	protected void onBeginContentBackup(ContentProviderBackup writer) {
		writer.setPropertyInspector(new BackupPropertyInspector(){
			@Override
			public void onProperty(String propName, PropertyValue propValue, EntryType entryType) throws Exception {
				// Only the _filepath column of MailParts rows names an attachment; other
				// properties and entry types are ignored here.
				if (entryType == EntryType.MailParts) {
					if (propName.equals("_filepath")) {
						String fileName = propValue.getStringValue();
						// A null path means the part has no file, so nothing is queued.
						if (fileName != null) {
							fileList.add(fileName);
						}
						else {
							logger.finest(propName + " does not have a file for this item");
						}
					}
				}
			}
		});
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		// only index mail if Mail.AllUnreadMail.CONTENT_URI accepts inserts
		if (new ContentInsertSupported(getContentResolver(), Mail.AllUnreadMail.CONTENT_URI).withValue("total", 1).isSupported()) {
			super.buildIndex(index);
		}
		else {
			// Without insert support the mail entry is marked unsupported instead of counted, and
			// indexing of all fourteen tables is skipped.
			index.setCategoryEntryItemUnsupported(getCategory(), getEntryType());
		}
	}
}

/*
 * Restores rows of the tweet-accounts table under the application-settings category through the
 * shared restore base, which receives the columns to keep, the table URI (used both to build
 * identity URIs and as the insert target) and "id" as the key column. Its only logic of its own is
 * the support check. That check asks whether the device's table accepts an insert of sample values
 * before this entry is restored.
 */
package com.belvirix.backup.provider.restore.htc;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.HtcApplicationSettings;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class HtcApplicationSettingsTwitterTweetAccountsRestoreProvider extends
        ContentRestoreProviderBase
{
    /**
     * Column names handed to IncludePropertyFilter; they must match the device table's column
     * names, including "id", which the constructor also names as the key column.
     */
    private static final String[] TWEET_ACCOUNTS_RESTORE_PROPERTIES = { "id",
                                                                        "username",
                                                                        "password",
                                                                        "apiurl",
                                                                        "enablessl",
                                                                        "user_id",
                                                                        "defaultaccount",
                                                                        "finish_setup" };

    public static final EntryType ENTRY_ID = EntryType.HtcApplicationSettingsTwitterTweetAccounts;

    @Inject
    public HtcApplicationSettingsTwitterTweetAccountsRestoreProvider(
            IContentResolver contactResolver, IContentUriMap uriMap, Logger logger)
    {
        // The same CONTENT_URI serves both as the base for IdentityUriBuilder and as the table
        // rows are restored into.
        super(Category.ApplicationSettings,
              ENTRY_ID,
              contactResolver,
              uriMap,
              new IncludePropertyFilter(TWEET_ACCOUNTS_RESTORE_PROPERTIES),
              new IdentityUriBuilder(HtcApplicationSettings.TweetAccounts.CONTENT_URI),
              HtcApplicationSettings.TweetAccounts.CONTENT_URI,
              "id");
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
    {
        // Support comes from ContentInsertSupported with one sample row: numeric "id", a long
        // "user_id", and placeholder username and password. The index and header arguments play no
        // part in the answer.
        return new ContentInsertSupported(getContentResolver(), HtcApplicationSettings.TweetAccounts.CONTENT_URI)
                .withValue("id", 9999)
                .withValue("username", "dummy")
                .withValue("password", "dummy")
                .withValue("user_id", 9999L)
                .isSupported();
    }
}

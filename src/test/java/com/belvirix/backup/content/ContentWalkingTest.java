/*
 * Exercises the content-walking pieces against a content provider registered in process under the
 * contacts authority: ContentWalker over a query, an include filter feeding a ContentValues
 * builder, and the map from backed-up row ids to restored URIs. Each test inserts rows through the
 * application's ContentResolver, then walks or maps them and checks what the listener or map
 * received.
 */
package com.belvirix.backup.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.belvirix.android.content.ContactsContract;
import com.belvirix.android.content.DefaultContentResolver;
import com.belvirix.android.content.QueryBuilder;

import host.DeviceDataProvider;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentWalkingTest {
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Registers the provider under the contacts authority so the resolver routes the
		// ContactsContract URIs below to it.
		Robolectric.buildContentProvider(DeviceDataProvider.class).create(ContactsContract.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void walkerReadsTextAsStringAndBlobAsBytes() throws Exception {
		ContentValues row = new ContentValues();
		row.put("data1", "Ada");
		// A byte array makes this a blob column, which the walker must deliver through the byte[]
		// overload.
		row.put("data15", new byte[] { 1, 2, 3 });
		resolver.insert(ContactsContract.Data.CONTENT_URI, row);

		final Map<String, Object> seen = new HashMap<String, Object>();
		ContentWalker walker = new ContentWalker(new DefaultContentResolver(resolver), new DefaultColumnTypeSelector());
		// Both newData overloads are overridden, so whichever one the walker picks for a column is
		// recorded under the column's name.
		walker.setOnWalkListener(new WalkListenerBase() {
			@Override
			public void newData(Object instance, String columnName, String data) {
				seen.put(columnName, data);
			}

			@Override
			public void newData(Object instance, String columnName, byte[] data) {
				seen.put(columnName, data);
			}
		});
		walker.walk(ContactsContract.Data.CONTENT_URI,
				QueryBuilder.create().withProjections(new String[] { "data1", "data15" }), null);

		assertEquals("Ada", seen.get("data1"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) seen.get("data15"));
	}

	@Test
	public void includeFilterKeepsOnlyListedColumnsOfTheRow() throws Exception {
		ContentValues row = new ContentValues();
		row.put("title", "Friends");
		// Stored, but it must be filtered out below because the include list spells it in upper
		// case.
		row.put("system_id", "Contacts");
		resolver.insert(ContactsContract.Groups.CONTENT_URI, row);

		ContentValues restored = new ContentValues();
		// The builder copies a column into restored only when the include filter passes its name.
		final ContentValuesBuilderContainerWalkListener builder = new ContentValuesBuilderContainerWalkListener(
				restored, new IncludePropertyFilter(new String[] { "_id", "title", "SYSTEM_ID" }));
		ContentWalker walker = new ContentWalker(new DefaultContentResolver(resolver), new DefaultColumnTypeSelector());
		// Only the String overload is forwarded; _id arrives as text too, checked as "1" below.
		walker.setOnWalkListener(new WalkListenerBase() {
			@Override
			public void newData(Object instance, String columnName, String data) {
				builder.onProperty(columnName, data);
			}
		});
		walker.walk(ContactsContract.Groups.CONTENT_URI,
				QueryBuilder.create().withProjections(new String[] { "_id", "title", "system_id" }), null);

		assertEquals("Friends", restored.getAsString("title"));
		// First row in the empty table, so its id is 1.
		assertEquals("1", restored.getAsString("_id"));
		// The match is exact: "SYSTEM_ID" does not let "system_id" through.
		assertFalse(restored.containsKey("system_id"));
		// Only _id and title: the case-mismatched name was dropped.
		assertEquals(2, restored.size());
	}

	@Test
	public void uriMapGivesTheRestoredIdOfABackedUpRow() {
		// Fill ids 1 and 2, so the restored row cannot get the backed-up id 1 by chance.
		resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		// Second filler row; the real row then gets id 3.
		resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		ContentValues row = new ContentValues();
		row.put("account_name", "local");
		Uri newUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, row);

		IContentUriMap map = new ContentUriMap();
		// Records that backed-up raw contact 1 was restored at newUri.
		map.addUri(ContactsContract.RawContacts.CONTENT_URI, "1", newUri);

		assertTrue(map.uriExists(ContactsContract.RawContacts.CONTENT_URI, "1"));
		// The new id is the restored row's, 3, not the backed-up 1.
		assertEquals("3", map.getNewId(ContactsContract.RawContacts.CONTENT_URI, "1"));
		// Ids are kept per table, and an id never restored is not found.
		assertFalse(map.uriExists(ContactsContract.Groups.CONTENT_URI, "1"));
		assertFalse(map.uriExists(ContactsContract.RawContacts.CONTENT_URI, "2"));
		assertNull(map.getNewUri(ContactsContract.RawContacts.CONTENT_URI, "2"));
		try {
			// Unlike getNewUri, which gives null, getNewId throws IllegalStateException for an
			// unmapped id.
			map.getNewId(ContactsContract.RawContacts.CONTENT_URI, "2");
			fail("an unmapped id has no new id");
		} catch (IllegalStateException expected) {
		}
	}
}

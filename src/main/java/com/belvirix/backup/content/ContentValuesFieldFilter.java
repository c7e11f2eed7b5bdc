package com.belvirix.backup.content;

import android.content.ContentValues;
import android.net.Uri;

import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.collections.Lists;
import com.belvirix.collections.Maps;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Filters field names from a ContentValues instance based on whether or not that field name / type
 * is supported by the underlying content provider.
 */
public class ContentValuesFieldFilter {
	private static final Logger logger = Logger.getLogger(ContentValuesFieldFilter.class.getName());
	private final IContentResolver contentResolver;
	private final List<InsertTestBuilder> filterBuilders;
	private Map<String, FieldFilter> filters;
	
	public ContentValuesFieldFilter(IContentResolver contentResolver) {
		this.contentResolver = contentResolver;
		this.filterBuilders = Lists.newArrayList();
		// Filters start null, so the insert tests run on the first filterContentValues call and
		// not in the constructor.
		resetFilters();
	}

	/**
	 * Drops the cached filter map so the next filterContentValues rebuilds it. Builders added
	 * since the last build are taken in only after this.
	 */
	public void resetFilters() {
		filters = null;
	}
	
	/**
	 * Filter out unsupported field names from the supplied content values
	 * @param contentValues The content values
	 */
	public void filterContentValues(ContentValues contentValues) {
		if(filters == null) {
			this.buildFilters();
		}
		
		// Keys are collected first and removed afterwards, so the value set is not changed while
		// it is being iterated.
		List<String> removeKeys = Lists.newArrayList();
		
		for(Map.Entry<String, Object> entry: contentValues.valueSet()) {
			
			// Fields with no filter are always kept. Only fields whose insert test reported
			// unsupported are removed.
			if(filters.containsKey(entry.getKey()) && filters.get(entry.getKey()).isSupported() == false) {
				logger.info("Removed unsupported field " + entry.getKey());
				removeKeys.add(entry.getKey());
			}
		}
		
		for(String removeKey : removeKeys) {
			contentValues.remove(removeKey);
		}
		
	}

	/**
	 * Build all of the filters for a set of content values
	 */
	private void buildFilters() {
		filters = Maps.newHashMap();
		for(InsertTestBuilder builder :filterBuilders)
		{
			FieldFilter fieldFilter =builder.build();
			// If two builders share a field name, the later one replaces the earlier one in the
			// map.
			filters.put(fieldFilter.getFieldName(), fieldFilter);
			// Each insert test runs at most once per builder. A rebuild after resetFilters reuses
			// the stored result, because build returns the same FieldFilter.
			if(!fieldFilter.hasInsertTestRun()) {
				fieldFilter.setSupported();
			}
			logger.info("Field " + fieldFilter.getFieldName() + " is supported=" + fieldFilter.isSupported());
		}
	}
	
	/**
	 * Add a field filter
	 * @param uri The Uri to test the insert on
	 * @param fieldName The field name
	 * @return The builder for the insert test
	 */
	public InsertTestBuilder addFieldFilter(Uri uri, String fieldName) {
		
		// The default insert test inserts into the given uri.
		return addFieldFilter(fieldName, new ContentInsertSupported(contentResolver, uri));
	}

	/**
	 * Add a field filter
	 * @param fieldName The field name
	 * @param insertTest A custom insert test to perform
	 * @return The builder for the insert test
	 */
	public InsertTestBuilder addFieldFilter(String fieldName, ContentInsertSupported insertTest) {

		InsertTestBuilder builder = new ContentValuesFieldFilter.InsertTestBuilder(fieldName, insertTest);
		
		filterBuilders.add(builder);
		return builder;
	}

	
	/**
	 * Fluent setup of the values used by a field's insert test, returned from addFieldFilter so
	 * calls can be chained.
	 */
	public static final class InsertTestBuilder {
		FieldFilter fieldFilter;
		public InsertTestBuilder(String fieldName, ContentInsertSupported insertTest) {
			this.fieldFilter = new FieldFilter(fieldName, insertTest);
		}
		public InsertTestBuilder withValue(String name, String value) {
			this.fieldFilter.getInsertTest().withValue(name, value);
			return this;
		}
		public InsertTestBuilder withValue(String name, boolean value) {
			this.fieldFilter.getInsertTest().withValue(name, value);
			return this;
		}
		public InsertTestBuilder withValue(String name, long value) {
			this.fieldFilter.getInsertTest().withValue(name, value);
			return this;
		}
		public InsertTestBuilder withValue(String name, int value) {
			this.fieldFilter.getInsertTest().withValue(name, value);
			return this;
		}
		
		/**
		 * Makes setSupported pass nullIsError=true to the insert test.
		 */
		public InsertTestBuilder notSupportedOnNullUri() {
			this.fieldFilter.setNullIsError(true);
			return this;
		}
		public ContentInsertSupported getInsertTest() {	
			return this.fieldFilter.getInsertTest();
		}
		private FieldFilter build() {
			return this.fieldFilter;
		}
		
		
	}

	private static class FieldFilter {
		private String fieldName;
		private boolean nullIsError;
		/**
		 * Stays null until setSupported runs. isSupported unboxes it, so calling it earlier throws
		 * NullPointerException.
		 */
		private Boolean supported;
		private ContentInsertSupported insertTest;
		
		public FieldFilter(String fieldName, ContentInsertSupported insertTest) {
			this.fieldName = fieldName;
			this.insertTest = insertTest;
			this.nullIsError = false;
			
			this.supported = null;
		}
		public String getFieldName() {
			return this.fieldName;
		}
		public ContentInsertSupported getInsertTest() {
			return this.insertTest;
		}
		public boolean hasInsertTestRun() {
			return this.supported!=null;
		}
		public void clearSupported() {
			this.supported = null;
		}
		public boolean isSupported() {
			return this.supported;
		}
		public void setSupported() {
			this.supported = insertTest.isSupported(nullIsError);
		}
		public void setNullIsError(boolean b) {
			this.nullIsError = b;
		}
	}

}

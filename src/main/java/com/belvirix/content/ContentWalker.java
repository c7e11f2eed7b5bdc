package com.belvirix.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IColumnTypeSelector;

/**
 * Basic class for working with IContentResolver. 
 */
public class ContentWalker {
	private IContentResolver resolver;
	private IColumnTypeSelector columnTypeSelector;
	private OnWalkListener onWalkListener;
	
	public ContentWalker(IContentResolver resolver, 
			IColumnTypeSelector columnTypeSelector)
	{
		this.resolver = resolver;
		this.columnTypeSelector = columnTypeSelector;
	}
	
	public void setOnWalkListener(OnWalkListener onWalkListener)
	{
		this.onWalkListener = onWalkListener;
	}
	
	/**
	 * Walk a cursor and pass each row's columns to the OnWalkListener
	 * @param uri source
	 * @param projections
	 * @param sortOrder
	 * @param listener_context passed on to every listener call
	 * @throws Exception 
	 */
	public void Walk(Uri uri,
			String[] projections,
			String sortOrder,
			Object listener_context) throws Exception
	{
		// Checked before querying, so no cursor is opened without a listener to receive rows.
		if(onWalkListener == null) throw new IllegalArgumentException("onWalkListener cannot be null");
		
		// Selection and selection arguments are always null, so every row the uri yields is
		// walked.
		Cursor cursor = resolver.query(uri, projections, null, null, sortOrder);
		
		// return if null or empty record set
		if(cursor == null || !cursor.moveToFirst())
		{
			if(cursor != null) cursor.close();
			return;
		}
		
		try {
		// Per row: NewRow, one NewData per column in cursor order, then EndRow, all with the same
		// context.
		do {		
			onWalkListener.NewRow(listener_context);
			
			for (int col = 0; col < cursor.getColumnCount(); col++) {
				final String column_name = cursor.getColumnName(col);
				
				try
				{
					// pass the column value to the listener using the selected type
					switch(columnTypeSelector.getType(cursor, col)) {
					case BooleanType:
						// Booleans are read as shorts; any nonzero value is true.
						onWalkListener.NewData(listener_context, column_name, cursor.getShort(col) != 0); break;
					case ByteType:
						// The cast keeps only the low 8 bits, e.g. 300 becomes 44.
						onWalkListener.NewData(listener_context, column_name, (byte)cursor.getShort(col)); break;
					case ShortType:
						onWalkListener.NewData(listener_context, column_name, cursor.getShort(col)); break;
					case IntType:
						onWalkListener.NewData(listener_context, column_name, cursor.getInt(col)); break;
					case LongType:
						onWalkListener.NewData(listener_context, column_name, cursor.getLong(col)); break;
					case StringType:
						onWalkListener.NewData(listener_context, column_name, cursor.getString(col)); break;
					case ByteArrayType:
						onWalkListener.NewData(listener_context, column_name, cursor.getBlob(col)); break;
					}		
				}
				catch(SQLiteException ex)
				{
					// Conversion failures are rethrown unchecked, with the uri and column name
					// added.
					throw new IllegalStateException("Datatype conversion error: "+uri.toString()+" col: "+column_name, ex);
				}
			}
			onWalkListener.EndRow(listener_context);
		}
		while(cursor.moveToNext());
		} finally {
		
		if (cursor != null) {
			cursor.close();
		}
		}
		
	}	
}

/*
 * Reads cursor columns by name without failing on absent columns, counts rows, and trims
 * ContentValues to the columns a provider exposes. Each getXxxValue returns null when the column
 * is absent and otherwise reads the current row, so the cursor must already be positioned.
 * getTrimedContentValues and mapToNewColumn learn a provider's columns by querying its URI with a
 * null projection and comparing names case-insensitively. Both change the given ContentValues in
 * place, return it, and on any exception log it and return it as far as it was changed.
 */
package com.belvirix.android.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

public class CursorUtils {
    private static final Logger logger = Logger.getLogger(CursorUtils.class.getName());

    /**
     * An empty string also becomes null, so callers cannot tell "" from SQL NULL or from an absent
     * column.
     */
    public static String getStringValue(Cursor cursor, String columnName) {
        int idx = cursor.getColumnIndex(columnName);
        if(idx == -1)
            return null;

        String s = cursor.getString(idx);
        if(s == null || s.length() < 1)
            s = null;

        return s;
    }

    public static Integer getIntValue(Cursor cursor, String columnName) {
        int idx = cursor.getColumnIndex(columnName);
        if(idx == -1)
            return null;

        return cursor.getInt(idx);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for an absent column instead of
     * returning -1.
     */
    public static Integer getIntValueOrThrow(Cursor cursor, String columnName) {
        int idx = cursor.getColumnIndexOrThrow(columnName);
        if(idx == -1)
            return null;

        return cursor.getInt(idx);
    }

    public static Long getLongValue(Cursor cursor, String columnName) {
        int idx = cursor.getColumnIndex(columnName);
        if(idx == -1)
            return null;

        return cursor.getLong(idx);
    }

    public static Short getShortValue(Cursor cursor, String columnName) {
        int idx = cursor.getColumnIndex(columnName);
        if(idx == -1){
            return null;
        }

        return cursor.getShort(idx);
    }

    /**
     * Any non-zero int reads as true; for example, 2 gives true and 0 gives false.
     */
    public static Boolean getBooleanValue(Cursor cursor, String columnName) {
        int idx = cursor.getColumnIndex(columnName);
        if(idx == -1)
            return null;

        return cursor.getInt(idx) != 0;
    }

    public static byte[] getBlobValue(Cursor cursor, String columnName) {
        int idx = cursor.getColumnIndex(columnName);
        if(idx == -1)
            return null;

        return cursor.getBlob(idx);
    }

    /**
     * A null cursor gives false, so callers can treat a failed query like an empty one.
     */
    public static boolean moveToFirst(Cursor cursor) {
        return cursor == null ? false : cursor.moveToFirst();
    }

    public static void safeClose(Cursor c) {
        if(c != null)
            c.close();
    }

    /**
     * A null cursor counts as 0 rows; all rows and columns are queried only to get the count.
     */
    public static int getCount(IContentResolver contentResolver, Uri uri){
        int count = 0;
        Cursor c = null;
        try{
            c = contentResolver.query(uri, null, null, null, null);
            count = c == null ? 0 : c.getCount();
        }finally{
            if(null != c) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Returns the values untouched when uri, resolver or values is null. The given cursor is used
     * if present, otherwise the URI is queried; in both cases the cursor is closed here, so a
     * cursor passed in cannot be used afterwards.
     */
    public static ContentValues getTrimedContentValues(IContentResolver contentResolver,
            Uri uri, ContentValues contentValues, Cursor queriedCursor){
        if(uri == null || contentResolver == null || contentValues == null) {
            return contentValues;
        }

        logger.finest("getTrimedContentValues: ################ for URI: " + uri.toString());
        logger.finest("getTrimedContentValues: Current value count: " + contentValues.size());
        Cursor c = queriedCursor;
        try{
            if(c == null) {
                logger.finest("getTrimedContentValues: ######## queriedCursor is null requerying from URI: " + uri.toString());
                c = contentResolver.query(uri, null, null, null, null);
            }

            if(c != null){
                // Keys are gathered first and removed after the loop, so the value set is not
                // changed while it is being iterated.
                Map<String, Object> toBeRemoved = new HashMap<String, Object>();
                for(Entry<String, Object> entry : contentValues.valueSet()){
                    Boolean remove = true;
                    for(String colName : c.getColumnNames()){
                        // The comparison ignores case; for example, the key "Title" is kept when
                        // the provider has a column "title".
                        if(entry.getKey().equalsIgnoreCase(colName)){
                            remove = false;
                        }
                    }
                    if(remove){
                        toBeRemoved.put(entry.getKey(), null);
                    }
                }

                for(String str : toBeRemoved.keySet()){
                    logger.finest("getTrimedContentValues: Column name not match remove " + str);
                    contentValues.remove(str);
                }
                c.close();
            }
        }catch(Exception e){
            Log.e(CursorUtils.class.getName(), "Error Occur while get trimed Conent Values", e);
        }
        logger.finest("getTrimedContentValues: ################ After trim Current value count: " + contentValues.size());
        return contentValues;
    }

    /**
     * If the provider has newColumn, the value of oldColumn is copied into it and the old key is
     * kept. For example, old "notes" and new "note" end up as two keys with the same value. The
     * values come back unchanged when any argument is null, the old key is absent, the query
     * returns null, or no column matches.
     */
    public static ContentValues mapToNewColumn(IContentResolver contentResolver, Uri uri, ContentValues contentValues, String oldColumn, String newColumn){
        if(uri == null || contentResolver == null || contentValues == null || oldColumn == null || newColumn == null) {
            return contentValues;
        }

        if(!contentValues.containsKey(oldColumn)) {
            return contentValues;
        }

        logger.finest("mapToNewColumn: ################ for URI: " + uri.toString());
        logger.finest("mapToNewColumn: Current value count: " + contentValues.size());
        try{
            Cursor c = contentResolver.query(uri, null, null, null, null);
            if(c == null){
                return contentValues;
            }

            Boolean matchFound = false;
            for(String colName : c.getColumnNames()){
                if(newColumn.equalsIgnoreCase(colName)){
                    matchFound = true;
                }
            }
            c.close();

            if(!matchFound){
                logger.finest("mapToNewColumn: Column: " + newColumn + " can not be found from URI: " + uri);
                return contentValues;
            }

            logger.finest("mapToNewColumn: Column: " + newColumn + " found from URI: " + uri + " map to oldColumn: " + oldColumn + " with Value: " + contentValues.get(oldColumn));
            // The value is cast to String; any exception here is caught below and logged.
            contentValues.put(newColumn, (String)contentValues.get(oldColumn));
        }catch(Exception e){
            Log.e(CursorUtils.class.getName(), "Error Occur while map to new column", e);
        }
        logger.finest("mapToNewColumn: ################ After trim Current value count: " + contentValues.size());
        return contentValues;
    }
}

/*
 * Probes whether a content provider accepts an insert at a URI with chosen values, by inserting a
 * real row and then deleting it. Callers chain withValue calls, optionally choose how the probe
 * row is removed with deleteWhereId or deleteWhere, then call isSupported. Exceptions whose type
 * or message marks an unknown URI, an unknown column, a refused insert or a permission denial map
 * to false. Anything else is rethrown.
 */
package com.belvirix.android.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class ContentInsertSupported {

    private final IContentResolver resolver;
    private final Uri contentUri;

    private ContentValues contentValues;
    private String where;
    private String[] whereArgs;
    /**
     * This column is used to delete the probe row by the id parsed from the returned URI; it takes
     * precedence over where.
     */
    private String deleteWhereIdCol;

    public ContentInsertSupported(IContentResolver resolver, Uri contentUri) {
        this.resolver = resolver;
        this.contentUri = contentUri;

        this.contentValues = new ContentValues();
        this.where = null;
        this.whereArgs = null;
    }

    public ContentInsertSupported withValue(String name, String value) {
        this.contentValues.put(name, value);
        return this;
    }

    public ContentInsertSupported withValue(String name, boolean value) {
        this.contentValues.put(name, value);
        return this;
    }

    public ContentInsertSupported withValue(String name, long value) {
        this.contentValues.put(name, value);
        return this;
    }

    public ContentInsertSupported withValue(String name, int value) {
        this.contentValues.put(name, value);
        return this;
    }

    /**
     * The clause and args go to delete unchanged, and are ignored when deleteWhereId has been set.
     */
    public ContentInsertSupported deleteWhere(String where, String[] whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public boolean isSupported() {
        return this.isSupported(false);
    }

    /**
     * When nullIsError is true, a null URI from insert returns false. When it is false, a null URI
     * still returns true and nothing is deleted.
     */
    public boolean isSupported(boolean nullIsError) {
        Uri uri = null;
        try {
            uri = this.resolver.insert(this.contentUri, this.contentValues);
            if(nullIsError && uri==null)
                return false;

            if(uri != null) {
                if (deleteWhereIdCol != null) {
                    this.resolver.delete(this.contentUri, this.deleteWhereIdCol + "=?", new String[]{Long.toString(ContentUris.parseId(uri))});
                } else if (this.where != null) {
                    this.resolver.delete(this.contentUri, this.where, this.whereArgs);
                } else {
                    this.resolver.delete(uri);
                }
            }
            return true;
        }
        catch(UnsupportedOperationException e) {
            if(e.getMessage().contains("Unknown insert URI"))
                return false;
            throw e;
        }
        catch(IllegalStateException e) {
            return false;
        }
        catch(SQLiteException e) {
            if(e.getMessage().contains("has no column named"))
                return false;
            throw e;
        }
        catch(SQLException e) {
            if(e.getMessage().startsWith("Failed to insert row"))
                return false;
            throw e;
        }
        catch(SecurityException e) {
            return false;
        }
        catch(IllegalArgumentException e) {
            // The prefix checks are case-sensitive, which is why both "Column" and "column"
            // appear.
            if(e.getMessage().startsWith("Unknown URL") ||
                    e.getMessage().startsWith("Column") ||
                    e.getMessage().startsWith("column") ||
                    e.getMessage().startsWith("Unknown URI") ||
                    e.getMessage().startsWith("Cannot insert into URL"))
                return false;

            throw e;
        }
    }

    /**
     * Like the other builders, this only stores its argument, so it may be called in any order
     * before isSupported.
     */
    public ContentInsertSupported deleteWhereId(String deleteWhereIdCol) {
        this.deleteWhereIdCol = deleteWhereIdCol;
        return this;
    }
}

/*
 * Runs content-provider queries row by row, reads single values from a first row, and deletes rows
 * a predicate selects. Every forEach overload queries, calls the action once per row with the
 * cursor on that row, and closes the cursor afterwards; a null or empty result means the action
 * never runs. Delete first collects matching ids in a full scan through forEach, then deletes each
 * row by appending its id to the URI, so no row is deleted while the scan cursor is open.
 */
package com.belvirix.android.content;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.belvirix.util.ActionUnary;
import com.belvirix.util.Predicate;
import com.belvirix.util.Predicates;

import java.util.ArrayList;

public class ContentUriUtils {
  public static void forEach(IContentResolver contentResolover, Uri contentUri, ActionUnary<Cursor> action) {
    forEach(contentResolover, contentUri, null, null, null, null, action);
  }

  /**
   * ContentQuery supplies the URI and the four query parts that follow it.
   */
  public static void forEach(IContentResolver contentResolover, ContentQuery query, ActionUnary<Cursor> action) {
    forEach(contentResolover, query.getUri(), query.getProjection(), query.getSelection(), query.getSelectionArgs(), query.getSortOrder(), action);
  }

  public static void forEach(IContentResolver contentResolover, Uri contentUri, String where, String[] whereArgs, ActionUnary<Cursor> action) {
    forEach(contentResolover, contentUri, null, where, whereArgs, null, action);
  }

  /**
   * Here the URI is passed separately, and the builder supplies the projection, selection,
   * arguments and sort order.
   */
  public static void forEach(IContentResolver contentResolver, Uri contentUri, IQueryBuilder queryBuilder, ActionUnary<Cursor> action) {
    Cursor c = null;
    try {
      c = contentResolver.query(contentUri, queryBuilder.getProjections(), queryBuilder.getSelection(), queryBuilder.getSelectionArgs(), queryBuilder.getSortOrder());
      if(CursorUtils.moveToFirst(c)) {
        do {
          // The loop advances this same cursor after each call, so an action that moves or closes
          // it changes or ends the iteration.
          action.execute(c);
        } while(c.moveToNext());
      }
    } finally {
      CursorUtils.safeClose(c);
    }
  }

  public static void forEach(IContentResolver contentResolover, Uri contentUri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ActionUnary<Cursor> action) {
    Cursor c = null;
    try {
      c = contentResolover.query(contentUri, projection, selection, selectionArgs, sortOrder);
      if(CursorUtils.moveToFirst(c)) {
        do {
          action.execute(c);
        } while(c.moveToNext());
      }
    } finally {
      CursorUtils.safeClose(c);
    }
  }

  public static String getFirstString(IContentResolver contentResolver, Uri contentUri, String columnName) {
    return getFirstString(contentResolver, contentUri, columnName, null, null);
  }

  /**
   * Queries all columns but reads only the first row. It returns null for a null or empty cursor,
   * an absent column, or an empty string value.
   */
  public static String getFirstString(IContentResolver contentResolver, Uri contentUri, String columnName, String where, String[] whereArgs) {
    Cursor c = null;
    try {
      c = contentResolver.query(contentUri, null, where, whereArgs, null);
      if(!CursorUtils.moveToFirst(c)) {
        return null;
      }

      return CursorUtils.getStringValue(c, columnName);
    } finally {
      CursorUtils.safeClose(c);
    }
  }

  public static Long getFirstLong(IContentResolver contentResolver, Uri contentUri, String columnName) {
    return getFirstLong(contentResolver, contentUri, columnName, null, null);
  }

  /**
   * It returns null for a null or empty cursor or an absent column; otherwise it returns the first
   * row's value.
   */
  public static Long getFirstLong(IContentResolver contentResolver, Uri contentUri, String columnName, String where, String[] whereArgs) {
    Cursor c = null;
    try {
      c = contentResolver.query(contentUri, null, where, whereArgs, null);
      if(!CursorUtils.moveToFirst(c)) {
        return null;
      }

      return CursorUtils.getLongValue(c, columnName);
    } finally {
      CursorUtils.safeClose(c);
    }
  }

  public static void deleteFiltered(IContentResolver contentResolver, Uri contentUri, String idColumn, Predicate<Cursor> filter) {
    delete(contentResolver, contentUri, idColumn, false, filter);
  }

  public static void deleteFilteredIgnoreUnsupported(IContentResolver contentResolver, Uri contentUri, String idColumn, Predicate<Cursor> filter) {
    delete(contentResolver, contentUri, idColumn, true, filter);
  }

  public static void delete(IContentResolver contentResolver, Uri contentUri, String idColumn) {
    delete(contentResolver, contentUri, idColumn, false, Predicates.alwaysTrue());
  }

  public static void deleteIgnoreUnsupported(IContentResolver contentResolver, Uri contentUri, String idColumn) {
    delete(contentResolver, contentUri, idColumn, true, Predicates.alwaysTrue());
  }

  /**
   * With ignoreUnsupportedUrls set, only an UnsupportedOperationException whose message starts
   * with "Cannot delete that URL" is swallowed, and deletion moves on to the next id. Any other
   * exception propagates, and the remaining ids are not deleted.
   */
  private static void delete(IContentResolver contentResolver, Uri contentUri, final String idColumn, boolean ignoreUnsupportedUrls, final Predicate<Cursor> filter) {
    // Ids are collected before anything is deleted, so the scan cursor never sees rows disappear
    // under it.
    final ArrayList<Long> ids = new ArrayList<Long>();
    forEach(contentResolver, contentUri, new ActionUnary<Cursor>() {
      @Override
      public void execute(Cursor c) {
        if(filter.apply(c)) {
          // For example, matching ids 3 and 8 lead to deletes of contentUri/3 and contentUri/8.
          ids.add(c.getLong(c.getColumnIndex(idColumn)));
        }
      }
    });

    for(Long id : ids) {
      try {
        contentResolver.delete(ContentUris.withAppendedId(contentUri, id));
      } catch(UnsupportedOperationException e) {
        // Providers that cannot delete single rows are skipped when asked to ignore them
        if(!e.getMessage().startsWith("Cannot delete that URL") ||
           !ignoreUnsupportedUrls) {
          throw e;
        }
      }
    }
  }
}

/*
 * Declares the content-provider calls this package needs, so helpers such as the memo lookup work
 * against any implementation rather than a platform resolver directly. Its methods cover counting,
 * several query forms, insert, delete, update, stream and descriptor access, batch operations and
 * change notification. getResolver hands back a platform ContentResolver for anything not covered
 * here.
 */
package com.belvirix.android.content;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public interface IContentResolver {

    ContentProviderResult[] applyBatch(String authority,
            ArrayList<ContentProviderOperation> operations)
            throws RemoteException, OperationApplicationException;

    int getCount(Uri uri);

    int getCount(Uri uri, final String where, final String[] values);

    boolean uriExists(Uri uri);

    Cursor query(Uri uri);

    /**
     * Takes projection, selection, arguments and sort order from one IQueryBuilder instead of
     * separate parameters.
     */
    Cursor query(Uri uri, IQueryBuilder querybuilder);

    /**
     * LgMemo probes providers through this form with every argument null.
     */
    Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder);

    Cursor query(ContentQuery query);

    Uri insert(Uri uri, ContentValues values);

    int delete(Uri uri);

    int delete(Uri uri, String where, String[] values);

    int update(Uri uri, ContentValues values);

    InputStream openInputStream(Uri uri) throws IOException;

    OutputStream openOutputStream(Uri uri) throws IOException;

    ParcelFileDescriptor openFileDescriptor(Uri uri, String mode) throws FileNotFoundException;

    ContentResolver getResolver();

    void notifyChange(Uri uri);
}

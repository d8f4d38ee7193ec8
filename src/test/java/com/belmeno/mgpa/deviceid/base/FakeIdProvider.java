package com.belmeno.mgpa.deviceid.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * A maker's id content provider: answers query with the rows and call with the bundle the test
 * gives, and keeps what it was asked.
 */
public class FakeIdProvider extends ContentProvider {
    MatrixCursor rows;
    Bundle callResult;
    String asked;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        asked = uri + (selectionArgs == null ? "" : " " + String.join(",", selectionArgs));
        return rows;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        asked = method;
        return callResult;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

package com.syvibex.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the regions table at content://&lt;package&gt;.provider/regions to the scanner client,
 * the scanner service and the package receiver. Selections and their arguments are passed to
 * SQLite as given.
 */
public class IBeaconProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".provider";

    private UriMatcher mUriMatcher;
    private IBeaconSQLiteHelper mHelper;

    /**
     * The authority is built from the hosting package, as the callers build it.
     */
    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(getContext().getPackageName() + AUTHORITY_SUFFIX,
                IBeaconContract.PATH_APPS_REGIONS, IBeaconContract.ID_REGIONS);
        mHelper = new IBeaconSQLiteHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        return mHelper.getReadableDatabase().query(IBeaconContract.Regions.TABLE_NAME, projection,
                selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * A row whose _id (package and unique id) already exists is kept as it is and null is
     * returned; otherwise the returned uri ends with the new row's _id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        long rowId = mHelper.getWritableDatabase().insertWithOnConflict(IBeaconContract.Regions.TABLE_NAME,
                null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowId == -1) {
            return null;
        }
        return Uri.withAppendedPath(uri, values.getAsString(IBeaconContract.Regions._ID));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        return mHelper.getWritableDatabase().update(IBeaconContract.Regions.TABLE_NAME, values,
                selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        return mHelper.getWritableDatabase().delete(IBeaconContract.Regions.TABLE_NAME, selection,
                selectionArgs);
    }

    /**
     * No caller asks for a MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void checkUri(Uri uri) {
        if (mUriMatcher.match(uri) != IBeaconContract.ID_REGIONS) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }
}

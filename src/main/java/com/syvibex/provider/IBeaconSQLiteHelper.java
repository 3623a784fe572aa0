/*
 * Creates and versions the local SQLite database that holds stored regions. The single regions
 * table is built from the contract's column names, with the text _ID as its primary key, and it is
 * created the first time the database is opened. When the version rises, the table is dropped and
 * recreated, so stored regions are lost on an upgrade.
 */
package com.syvibex.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IBeaconSQLiteHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "welbezo.db";

    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_INTEGER = " INTEGER";
    private static final String TYPE_PRIMARY_KEY_INTEGER = " INTEGER PRIMARY KEY ";
    private static final String TYPE_PRIMARY_KEY_TEXT = " TEXT PRIMARY KEY ";

    private static final String TYPE_PRIMARY_KEY_INTEGER_AUTOINCREMENT = " INTEGER PRIMARY KEY autoincrement";
    private static final String TYPE_PRIMARY_KEY = " PRIMARY KEY ";
    private static final String COMMA_SEP = ", ";
    private static final String CREATE_TABLE = "CREATE TABLE ";


    /**
     * Produces text such as "CREATE TABLE regions (_id TEXT PRIMARY KEY , package_name TEXT,
     * ...)"; major, minor, is_inside, last_seen_time and mode are INTEGER, and the rest are TEXT.
     * Column order here does not matter to the readers, which look columns up by name.
     */
    private static final String SQL_CREATE_REGIONS =
            CREATE_TABLE + IBeaconContract.Regions.TABLE_NAME + " ("+
                    IBeaconContract.Regions._ID + TYPE_TEXT +TYPE_PRIMARY_KEY+ COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_PACKAGE_NAME + TYPE_TEXT + COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_UNIQUE_ID + TYPE_TEXT + COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_PROXIMITY_UUID + TYPE_TEXT + COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_MAJOR + TYPE_INTEGER + COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_MINOR + TYPE_INTEGER + COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_IS_INSIDE + TYPE_INTEGER + COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_LAST_SEEN_TIME + TYPE_INTEGER + COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_MODE + TYPE_INTEGER + COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_NAMESPACE_ID + TYPE_TEXT + COMMA_SEP +
                    IBeaconContract.Regions.COLUMN_INSTANCE_ID + TYPE_TEXT +
                    ")";


    private static final String SQL_DELETE_REGIONS =
            "DROP TABLE IF EXISTS " + IBeaconContract.Regions.TABLE_NAME;

    public IBeaconSQLiteHelper(Context context) {
        // Passing DATABASE_VERSION lets SQLiteOpenHelper decide whether onCreate or onUpgrade
        // runs; raising it makes onUpgrade run on databases that already exist.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_REGIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop has to come first because the plain CREATE TABLE in onCreate would fail if the
        // table still existed.
        db.execSQL(SQL_DELETE_REGIONS);
        onCreate(db);
    }
}

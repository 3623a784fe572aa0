/*
 * Holds the table and column names for stored regions and converts between those rows and Region
 * objects. from reads a cursor row into a Region, choosing the UUID form when proximity_uuid is
 * non-null and the namespace/instance form otherwise. toContentValues goes the other way and
 * builds the row key from the package name and the region's unique id. The SQLite helper builds
 * its table schema from these same names, so renaming a column changes reads, writes and the
 * created table together.
 */
package com.syvibex.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.syvibex.Region;

public class IBeaconContract {

    public static final int ID_REGION = 1;
    public static final int ID_REGIONS = 11;
    public static final String PATH_APPS_REGIONS = "regions";

    /**
     * _ID comes from BaseColumns, and here it holds a text key rather than a numeric row id.
     */
    public static abstract class Regions implements BaseColumns {
        /**
         * These are the values stored in COLUMN_MODE; only MODE_MONITOR makes RegionDTO read the
         * inside and last-seen columns.
         */
        public static final int MODE_MONITOR = 1;
        public static final int MODE_RANGE = 2;
        public static  String TABLE_NAME = "regions";
        public static  String COLUMN_PACKAGE_NAME = "package_name";
        public static  String COLUMN_PROXIMITY_UUID = "proximity_uuid";
        public static  String COLUMN_UNIQUE_ID = "unique_id";
        public static  String COLUMN_MAJOR = "major";
        public static  String COLUMN_MINOR = "minor";
        public static  String COLUMN_NAMESPACE_ID = "namespace";
        public static  String COLUMN_INSTANCE_ID = "instance";
        public static  String COLUMN_MODE = "mode";

        public static  String COLUMN_IS_INSIDE = "is_inside";
        public static  String COLUMN_LAST_SEEN_TIME = "last_seen_time";

        /**
         * Reads the same columns as RegionDTO.load but returns only the Region, leaving out
         * package, mode and monitor state. A null major or minor stays null rather than becoming
         * 0.
         */
        static public Region from(Cursor cursor) {
            String uuid = cursor.getString(cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_PROXIMITY_UUID));
            String uniqueId = cursor.getString(cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_UNIQUE_ID));
            Integer major = null;
            int col = cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_MAJOR);
            if (!cursor.isNull(col)) {
                major = cursor.getInt(col);
            }
            Integer minor = null;
            col = cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_MINOR);
            if (!cursor.isNull(col))
                minor = cursor.getInt(col);
            String nameSpaceId = null;

            col = cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_NAMESPACE_ID);
            if (!cursor.isNull(col))
                nameSpaceId = cursor.getString(col);
            String instanceId = null;
            col = cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_INSTANCE_ID);
            if (!cursor.isNull(col))
                instanceId = cursor.getString(col);
            if (uuid != null)
                return new Region(uniqueId, uuid, major, minor);
            else
                return new Region(uniqueId, nameSpaceId, instanceId);
        }

        static public ContentValues toContentValues(String packageName, int mode, Region region) {
            ContentValues values = new ContentValues();
            // Joins package and unique id with a dot, so package "com.app" with unique id "door"
            // gives "com.app.door". The same app storing the same unique id therefore maps to the
            // same primary key.
            values.put(_ID, packageName + "." + region.getUniqueId());
            values.put(COLUMN_PACKAGE_NAME, packageName);
            // Each nullable field is written as an explicit null rather than left out, so when
            // these values update an existing row, the columns of the other region form are
            // cleared instead of keeping old data.
            if (region.getProximityUuid()==null){
                values.putNull(COLUMN_PROXIMITY_UUID);
            }else {
                values.put(COLUMN_PROXIMITY_UUID, region.getProximityUuid());
            }
            values.put(COLUMN_UNIQUE_ID, region.getUniqueId());

            if (region.getMajor()==null) {
                values.putNull(COLUMN_MAJOR);
            }else {
                values.put(COLUMN_MAJOR, region.getMajor());
            }

            if (region.getMinor()==null){
                values.putNull(COLUMN_MINOR);
            }else {
                values.put(COLUMN_MINOR, region.getMinor());
            }

            // is_inside and last_seen_time are not set here: they are left unset on an insert and
            // unchanged on an update.
            values.put(COLUMN_MODE, mode);

            if (region.getNamespaceId() == null) {
                values.putNull(COLUMN_NAMESPACE_ID);
            } else {
                values.put(COLUMN_NAMESPACE_ID, region.getNamespaceId());
            }

            if (region.getInstanceId()==null) {
                values.putNull(COLUMN_INSTANCE_ID);
            }else {
                values.put(COLUMN_INSTANCE_ID, region.getInstanceId());
            }

            return values;
        }
    }
}

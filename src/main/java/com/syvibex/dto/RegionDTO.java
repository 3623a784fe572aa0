/*
 * Maps one row of the regions table to a Java object and back. load reads the row's identity
 * columns and rebuilds a Region in either its UUID/major/minor form or its namespace/instance
 * form. For monitored rows, it also reads the inside state and last-seen time into a MonitorState.
 * toContentValues passes the package, mode and region to the contract's converter. equals and
 * hashCode compare id, package, mode and region, but not monitorState.
 */
package com.syvibex.dto;

import android.content.ContentValues;
import android.database.Cursor;

import com.syvibex.MonitorState;
import com.syvibex.Region;
import com.syvibex.provider.IBeaconContract;

public class RegionDTO {


    public static final long INSIDE_EXPIRATION_MILLIS = 10000L;
    public String id;
    public String packageName;
    public int mode;
    public Region region;
    public MonitorState monitorState;

    public RegionDTO() {
    }

    /**
     * Expects the cursor to be positioned on a row already; all reading is handed to load.
     */
    public RegionDTO(Cursor cursor) {
        load(cursor);
    }

    public void load(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(IBeaconContract.Regions._ID));
        packageName = cursor.getString(cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_PACKAGE_NAME));
        mode = cursor.getInt(cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_MODE));

        String uuid = cursor.getString(cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_PROXIMITY_UUID));
        String uniqueId = cursor.getString(cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_UNIQUE_ID));
        Integer major = null;
        // Each nullable column is checked with isNull before it is read, so an absent major,
        // minor, namespace or instance stays null instead of being read as a number or string.
        int col = cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_MAJOR);
        if (!cursor.isNull(col)) {
            major = cursor.getInt(col);
        }
        Integer minor = null;
        col = cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_MINOR);
        if (!cursor.isNull(col)) {
            minor = cursor.getInt(col);
        }
        String nameSpaceId = null;
        col = cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_NAMESPACE_ID);
        if (!cursor.isNull(col)) {
            nameSpaceId = cursor.getString(col);
        }
        String instanceId = null;
        col = cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_INSTANCE_ID);
        if (!cursor.isNull(col)) {
            instanceId = cursor.getString(col);
        }
        // A non-null proximity UUID selects the UUID/major/minor form; otherwise the namespace and
        // instance columns are used.
        if (uuid != null)
            region = new Region(uniqueId, uuid, major, minor);
        else
            region = new Region(uniqueId, nameSpaceId, instanceId);

        // Only monitor-mode rows have inside and last-seen columns to read; for other modes
        // monitorState keeps its earlier value, which is null on a new object. An is_inside of 1
        // means inside, and any other value, 0 included, means outside.
        if (mode == IBeaconContract.Regions.MODE_MONITOR) {
            monitorState = new MonitorState(cursor.getInt(cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_IS_INSIDE)) == 1,
                    cursor.getLong(cursor.getColumnIndex(IBeaconContract.Regions.COLUMN_LAST_SEEN_TIME)));
        }
    }

    /**
     * Writes only the identity, mode and region columns; is_inside and last_seen_time are not
     * included, so this call does not store monitorState.
     */
    public ContentValues toContentValues() {
        return IBeaconContract.Regions.toContentValues(packageName, mode, region);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegionDTO regionDTO = (RegionDTO) o;

        if (mode != regionDTO.mode) return false;
        if (id != null ? !id.equals(regionDTO.id) : regionDTO.id != null) return false;
        if (packageName != null ? !packageName.equals(regionDTO.packageName) : regionDTO.packageName != null)
            return false;
        return !(region != null ? !region.equals(regionDTO.region) : regionDTO.region != null);

    }

    /**
     * Combines the same four fields that equals compares, using 0 for null ones, so equal objects
     * always hash equally.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (region != null ? region.hashCode() : 0);
        result = 31 * result + mode;
        return result;
    }
}

/*
 * Stores location state on the device in two places. A private SharedPreferences file holds the
 * location-tracking and geofencing on/off flags. A Realm database holds beacon sightings that
 * still have to be sent to the server. Each Realm method opens an instance from the shared
 * configuration, does its work, and closes the instance again. Rows are read back as plain
 * BeaconLocation objects, so callers never hold live Realm objects.
 */
package com.welbezo.service.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbezo.db.schema.RLibraryModule;
import com.welbezo.service.logging.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class LocationDb {

    private static final String KEY_LOCATION_TRACKING = "LocationTracking";
    private static final String KEY_GEOFENCE = "Geofence";

    private static final String locationDbName = "LocationDb";

    /**
     * Flags read through this default to false until they are first set.
     */
    private SharedPreferences sharedPreferences;
    private LocationDbUtilities utilities = new LocationDbUtilities();

    private RealmConfiguration realmConfiguration;
    /**
     * Reassigned by every Realm method, so it only ever refers to the instance of the call in
     * progress.
     */
    private Realm realm;
    private Context mContext;

    public LocationDb(Context context) {
        mContext = context;
        sharedPreferences = context.getSharedPreferences(locationDbName, Context.MODE_PRIVATE);
        // Set up Realm instance
        Realm.init(context);
        realmConfiguration = new RealmConfiguration.Builder()
                .name("library.realm")
                .modules(new RLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build();

    }


    public void setLocationTrackingFlag(boolean locationTracking) {
        // apply() updates the in-memory value at once and writes to disk later. A getter called
        // straight after therefore returns the new value, and LocationManager relies on this.
        sharedPreferences.edit().putBoolean(KEY_LOCATION_TRACKING, locationTracking).apply();
    }

    public boolean getLocationTrackingFlag() {
        return sharedPreferences.getBoolean(KEY_LOCATION_TRACKING, false);
    }

    public void setGeofenceFlag(boolean geofence) {
        sharedPreferences.edit().putBoolean(KEY_GEOFENCE, geofence).apply();
    }

    public boolean getGeofenceFlag() {
        return sharedPreferences.getBoolean(KEY_GEOFENCE, false);
    }

    /**
     * Rows are matched on the "id" field against BeaconLocation.getId(). Entries with no stored
     * row are skipped, so deleting freshly built objects that were never saved does nothing.
     */
    public void deleteBeaconsLocationData(ArrayList<BeaconLocation> beaconsLocation) {
        realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();
        try {
            for (BeaconLocation beaconLocation : beaconsLocation) {

                RBeaconLocation location = realm.where(RBeaconLocation.class).equalTo("id", beaconLocation.getId()).findFirst();
                if (location != null) location.deleteFromRealm();
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
        realm.commitTransaction();
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    public void saveBeaconsLocationData(ArrayList<BeaconLocation> beaconsLocation) {
        realm = Realm.getInstance(realmConfiguration);
        realm.beginTransaction();
        try {
            for (BeaconLocation beaconLocation : beaconsLocation) {

                RBeaconLocation location = new RBeaconLocation(beaconLocation);
                // Inserts a new row, or replaces the existing row that has the same primary key. A
                // beacon that fails to send twice is therefore stored once, not twice.
                realm.copyToRealmOrUpdate(location);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
        realm.commitTransaction();
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    public ArrayList<BeaconLocation> loadAllBeaconsLocationData() {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RBeaconLocation> rBeaconLocationsData = realm.where(RBeaconLocation.class).findAll();
        // Conversion happens before close because Realm results cannot be read once their instance
        // is closed. An empty table gives an empty list.
        ArrayList<BeaconLocation> beaconsLocationData = utilities.convertLocationRealmDataToBusinessData(rBeaconLocationsData);
        if (!realm.isClosed()) {
            realm.close();
        }
        return beaconsLocationData;
    }

    /**
     * Non-static inner helper that copies each managed row into a detached BeaconLocation, keeping
     * the row's stored id.
     */
    class LocationDbUtilities {

        public ArrayList<BeaconLocation> convertLocationRealmDataToBusinessData(RealmResults<RBeaconLocation> rBeaconsLocation) {
            ArrayList<BeaconLocation> beaconsLocation = new ArrayList<>();
            for (RBeaconLocation rBeaconLocation : rBeaconsLocation) {
                BeaconLocation beaconLocation = new BeaconLocation(rBeaconLocation);
                beaconsLocation.add(beaconLocation);
            }
            return beaconsLocation;
        }


    }

}

/*
 * Writes Location records into Realm as RCMSLocation rows, one transaction per record. Records in
 * state created or updated are upserted, records in state deleted are removed by id, and any other
 * state commits no change. A failure is logged and its transaction cancelled, and the batch method
 * then goes on to the next record.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.ILocationDao;
import com.welbezo.db.model.RCMSLocation;
import com.welbezo.rest.model.Location;

import io.realm.Realm;

import java.util.ArrayList;

public class RealmLocationDao extends GenericDao implements ILocationDao {

    private Realm realm;

    public RealmLocationDao(Context context) {
        super(context);
    }

    @Override
    public void insertLocations(ArrayList<Location> locations) {
        for (Location location : locations)
            insertLocation(location);

    }

    @Override
    public void insertLocation(Location location) {
        // Nulled before the try so the finally block does not close a leftover instance when
        // getInstance throws.
        this.realm = null;

        try {
            realm = Realm.getInstance(realmConfiguration);

            realm.beginTransaction();
            if (location.state.equals("created") || location.state.equals("updated")) {
                RCMSLocation rcmsL = new RCMSLocation(location);
                realm.copyToRealmOrUpdate(rcmsL);

            } else if(location.state.equals("deleted")) {
            RCMSLocation rcmsLocation  = realm.where(RCMSLocation.class)
                        .equalTo("id", location.id).findFirst();
                if (rcmsLocation != null) {
                    rcmsLocation.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            com.welbezo.service.logging.Log.e("Exception",e.getMessage(),e);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null)
                realm.close();
        }
    }
}

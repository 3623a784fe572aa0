/*
 * Mirrors DeviceName records into the local Realm database and reads them back. Each write opens
 * an instance with the inherited realmConfiguration and applies one record inside its own
 * transaction, based on the record's state string. It then closes the instance. The list method
 * repeats this for each record, so earlier records stay committed if a later one fails. Reads map
 * the managed results into DeviceName objects before closing the instance.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.IDeviceNameDao;
import com.welbezo.db.model.RDeviceName;
import com.welbezo.model.mapper.DeviceNameMapper;
import com.welbezo.rest.model.account.DeviceName;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RealmDeviceNameDao extends GenericDao implements IDeviceNameDao {

    /**
     * Every method reassigns this before use, so it carries nothing from one call to the next.
     */
    private Realm realm;

    public RealmDeviceNameDao(Context context) {
        super(context);
    }


    @Override
    public void createOrUpdateDeviceName(DeviceName deviceName) {
        // Cleared first so the finally block skips close when getInstance itself throws.
        this.realm = null;

        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();

            // Any other state commits an empty transaction. A null state throws here and ends in
            // the catch, which cancels the transaction.
            if(deviceName.state.equals("created") || deviceName.state.equals("updated")){
                realm.copyToRealmOrUpdate(new RDeviceName(deviceName));
            } else if(deviceName.state.equals("deleted")) {
                RDeviceName deviceNameToDelete  = realm.where(RDeviceName.class)
                        .equalTo("id", deviceName.id).findFirst();
                if (deviceNameToDelete != null) {
                    deviceNameToDelete.deleteFromRealm();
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

    @Override
    public void createOrUpdateDeviceNameList(ArrayList<DeviceName> deviceNameList) {
        for(DeviceName deviceName : deviceNameList){
            createOrUpdateDeviceName(deviceName);
        }
    }

    @Override
    public ArrayList<DeviceName> fetchAllDeviceNames() {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RDeviceName> rDeviceNames = realm
                .where(RDeviceName.class).findAll();
        // The mapping must run before close, because managed Realm results cannot be read once
        // their instance is closed.
        ArrayList<DeviceName> deviceNames = DeviceNameMapper.transform(rDeviceNames);
        if (realm != null) {
            realm.close();
        }
        return deviceNames;
    }
}

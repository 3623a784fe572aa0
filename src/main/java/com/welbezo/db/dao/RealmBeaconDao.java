/*
 * Stores and looks up beacons, converting between the WelbeZo model and Realm's RBeacon rows.
 * Reads return one row by id, Eddystone URL, system id, iBeacon uuid/major/minor or Eddystone
 * namespace and instance, or map every row through BeaconMapper; a miss returns null. Writes
 * either apply a server-sent state of created, updated or deleted, or set telemetry and flag
 * fields on a row found by system id or id. Each write runs in its own transaction, and any
 * exception inside it is logged and the transaction cancelled, so write methods return normally.
 * isBeaconRealtime also reads RTag rows to classify a beacon by its tags.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.IBeaconDao;
import com.welbezo.db.model.RBeacon;
import com.welbezo.db.model.RTag;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.model.mapper.BeaconMapper;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Utilities;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Each method opens a Realm, does its work and closes it before returning. Results are wrapped in
 * WelbeZo while the Realm is still open, because a managed row cannot be read after close.
 */
public class RealmBeaconDao extends GenericDao implements IBeaconDao {

    /**
     * Every method except isBeaconRealtime assigns this field; isBeaconRealtime declares its own
     * local. Each call overwrites it on entry, so it carries no state from one call to the next.
     */
    private Realm realm;

    /**
     * GenericDao runs Realm.init and builds realmConfiguration here, so the configuration exists
     * before any method opens an instance.
     */
    public RealmBeaconDao(Context context) {
        super(context);
    }

    @Override
    public WelbeZo fetchBeaconById(int beaconId) {

        realm = Realm.getInstance(realmConfiguration);
        // findFirst yields null when no row has this id, and the method then returns null.
        RBeacon rBeacon = realm.where(RBeacon.class).equalTo("id", beaconId).findFirst();
        WelbeZo beacon = null;
        if (rBeacon != null) {
            beacon = new WelbeZo(rBeacon);
        }
        if (realm != null) {
            realm.close();
        }
        return beacon;
    }

    @Override
    public ArrayList<WelbeZo> fetchAllBeacons() {

        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RBeacon> beaconsResult = realm.where(RBeacon.class).findAll();
        ArrayList<WelbeZo> beacons = BeaconMapper.transform(beaconsResult);
        if (realm != null) {
            realm.close();
        }
        return beacons;
    }

    @Override
    public WelbeZo fetchBeaconByUrl(String eddystoneUrl) {

        realm = Realm.getInstance(realmConfiguration);
        // Exact, case-sensitive match on the stored URL string.
        RBeacon rBeacon = realm.where(RBeacon.class).equalTo("eddystoneUrl", eddystoneUrl).findFirst();
        WelbeZo beacon = null;
        if (rBeacon != null) {
            beacon = new WelbeZo(rBeacon);
        }
        if (realm != null) {
            realm.close();
        }
        return beacon;
    }

    @Override
    public WelbeZo fetchBeaconBySystemId(String systemId) {

        realm = Realm.getInstance(realmConfiguration);
        // Only the fully upper-case and fully lower-case forms of the argument are tried: input
        // "ab:CD" matches stored "AB:CD" or "ab:cd", and a row stored in mixed case is not
        // matched. A null systemId throws at toUpperCase.
        RBeacon rBeacon = realm.where(RBeacon.class).beginGroup().equalTo("systemId", systemId.toUpperCase()).or().equalTo("systemId", systemId.toLowerCase()).endGroup().findFirst();
        WelbeZo beacon = null;
        if (rBeacon != null) {
            beacon = new WelbeZo(rBeacon);
        }
        if (realm != null) {
            realm.close();
        }
        return beacon;
    }

    @Override
    public WelbeZo fetchBeaconBySystemIdOrMajorMinor(String systemId, String uuid, int major, int minor) {
        realm = Realm.getInstance(realmConfiguration);
        // The condition reads systemId equal OR (minor, major and uuid all equal), so a row with a
        // different system id still matches when all three iBeacon values match, e.g. uuid U,
        // major 1, minor 2. The system id comparison here is case-sensitive, and if the two
        // criteria match different rows, findFirst returns only one of them.
        RBeacon rBeacon = realm.where(RBeacon.class).equalTo("systemId", systemId).or().beginGroup().equalTo("minor", minor).equalTo("major", major).equalTo("uuid", uuid).endGroup().findFirst();
        WelbeZo beacon = null;
        if (rBeacon != null) {
            beacon = new WelbeZo(rBeacon);
        }
        if (realm != null) {
            realm.close();
        }
        return beacon;
    }

    @Override
    public WelbeZo fetchBeaconByNamespaceAndInstance(String namespaceId, String instanceId) {

        realm = Realm.getInstance(realmConfiguration);
        // Both the namespace and the instance must match on the same row.
        RBeacon rBeacon = realm.where(RBeacon.class).equalTo("namespaceId", namespaceId).equalTo("instanceId", instanceId).findFirst();
        WelbeZo welbeZo = null;

        if (rBeacon != null) {
            welbeZo = new WelbeZo(rBeacon);
        }

        if (realm != null) {
            realm.close();
        }

        return welbeZo;
    }

    @Override
    public void updateBeacons(ArrayList<WelbeZo> beacons) {
        // A null list is a no-op. Each beacon gets its own transaction in updateBeacon, so a
        // failure on one neither stops the loop nor undoes beacons already written.
        if (beacons != null) {
            for (WelbeZo beacon : beacons) {
                updateBeacon(beacon);
            }
        }
    }

    @Override
    public void updateBeacon(WelbeZo beacon) {

        // Reset so that, if getInstance throws, the catch and finally checks see null rather than
        // a Realm left in the field by an earlier call.
        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            // The state string picks the action: created and updated both upsert through
            // copyToRealmOrUpdate, which replaces an existing row with the same primary key;
            // deleted removes the row with this id if present; any other state commits an empty
            // transaction. A null state throws and lands in the catch.
            if (beacon.state.equals("created") || beacon.state.equals("updated")) {
                RBeacon rBeacon = new RBeacon(beacon);
                realm.copyToRealmOrUpdate(rBeacon);
            } else if (beacon.state.equals("deleted")) {
                RBeacon beaconToDeleteResult = realm.where(RBeacon.class).equalTo("id", beacon.id).findFirst();
                if (beaconToDeleteResult != null) {
                    beaconToDeleteResult.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            // Cancelling rolls back any partial write; the isInTransaction check covers failures
            // in getInstance or beginTransaction, where no transaction is open.
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            // Runs on every path, after a commit or a cancel, so no instance stays open.
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateBeaconTLMData(String systemId, int batteryRaw, double temperature, int pduCount, int timeSinceBoot) {

        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            // Exact match on systemId, without the case folding of fetchBeaconBySystemId. If no
            // row matches, an empty transaction is committed and nothing changes.
            RBeacon rBeacon = realm.where(RBeacon.class).equalTo("systemId", systemId).findFirst();
            if (rBeacon != null) {
                rBeacon.setBatteryRaw(batteryRaw);
                rBeacon.setTemperature(temperature);
                rBeacon.setPacketsSent(pduCount);
                rBeacon.setUptime(timeSinceBoot);
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateBeaconIsConfigInQueue(String systemId, boolean isConfigInQueue) {

        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            // Same exact-match lookup as updateBeaconTLMData; an unknown system id leaves the
            // table unchanged.
            RBeacon rBeacon = realm.where(RBeacon.class).equalTo("systemId", systemId).findFirst();
            if (rBeacon != null) {
                rBeacon.setAddedInConfigQueue(isConfigInQueue);
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateBeaconTLMSyncRequired(String systemId, boolean TLMsync) {

        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            RBeacon rBeacon = realm.where(RBeacon.class).equalTo("systemId", systemId).findFirst();
            if (rBeacon != null) {
                rBeacon.setTlmSyncRequired(TLMsync);
            }
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateBeaconSystemId(int beaconId, String systemId) {
        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            // There is no null check here: if no row has this id, setSystemId throws, the catch
            // logs it and cancels the transaction, and the call still returns normally.
            RBeacon rBeacon = realm.where(RBeacon.class).equalTo("id", beaconId).findFirst();
            rBeacon.setSystemId(systemId);
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public boolean isBeaconRealtime(BeaconInfo beaconInfo) {
        // A local instance rather than the shared field; it is only read, so no transaction is
        // needed.
        Realm realm = Realm.getInstance(realmConfiguration);
        boolean isRealtime = false;
        // A null tag list yields false. Each tag id is looked up on its own and unknown ids are
        // skipped; the loop runs over every tag, so the result is true if any tag's type equals
        // Utilities.REALTIME_TAG, e.g. tags [3, 7] where only tag 7 has that type.
        if (beaconInfo.getTagIds() != null) {
            for (int tag : beaconInfo.getTagIds()) {
                RTag rTag = realm.where(RTag.class).equalTo("id", tag).findFirst();
                if (rTag != null && rTag.getTypeId() == Utilities.REALTIME_TAG) {
                    isRealtime = true;
                }
            }
        }
        if (realm != null) {
            realm.close();
        }

        return isRealtime;
    }

    @Override
    public void updateBeaconSyncFlag(int beaconId, boolean flag) {

        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            // As in updateBeaconSystemId, a missing row throws inside the try, is logged, and the
            // table stays unchanged.
            RBeacon rBeacon = realm.where(RBeacon.class).equalTo("id", beaconId).findFirst();
            rBeacon.setSyncRequired(flag);
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateBeaconConfigFlag(int beaconId, boolean flag) {
        realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();
            // A missing id throws here as well; the catch cancels the transaction and the flag is
            // not written.
            RBeacon rBeacon = realm.where(RBeacon.class).equalTo("id", beaconId).findFirst();
            rBeacon.setHaveNewConfig(flag);
            realm.commitTransaction();
        } catch (Exception error) {
            Log.e("Exception", error.getMessage(), error);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

}

/*
 * Converts stored beacon identifier rows into their rest model objects. iBeacon UUID rows and
 * Eddystone namespace rows each go through their own method, which builds one object per row in
 * result order.
 */
package com.welbezo.model.mapper;

import com.welbezo.db.model.REddystoneNamespace;
import com.welbezo.db.model.RIBeaconUUID;
import com.welbezo.rest.model.account.EddystoneNamespace;
import com.welbezo.rest.model.account.IBeaconUUID;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object UUID
 */

public class UUIDMapper {

    public static ArrayList<IBeaconUUID> transform(RealmResults<RIBeaconUUID> rUuids) {
        ArrayList<IBeaconUUID> uuids = new ArrayList<>();
        for (RIBeaconUUID riBeaconUUID : rUuids) {
            uuids.add(new IBeaconUUID(riBeaconUUID));
        }
        return uuids;
    }

    /**
     * Same pattern as transform, but for Eddystone namespaces; no rows gives an empty list.
     */
    public static ArrayList<EddystoneNamespace> transformNamespaces(RealmResults<REddystoneNamespace> rEddystoneNamespaces) {
        ArrayList<EddystoneNamespace> eddystoneNamespaces = new ArrayList<>();
        for (REddystoneNamespace rEddystoneNamespace : rEddystoneNamespaces) {
            eddystoneNamespaces.add(new EddystoneNamespace(rEddystoneNamespace));
        }
        return eddystoneNamespaces;
    }

}

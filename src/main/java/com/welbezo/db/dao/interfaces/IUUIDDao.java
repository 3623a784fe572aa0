package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.account.EddystoneNamespace;
import com.welbezo.rest.model.account.IBeaconUUID;

import java.util.ArrayList;

/**
 * Keeps two separate sets, iBeacon UUIDs and Eddystone namespaces. Each is written singly or as a
 * list and read back only as a full list. There is no delete method, so removal goes through the
 * write methods via each entry's state.
 */
public interface IUUIDDao {

    /**
     * Method to update or create iBeacon uuid
     * @param iBeaconUUID - iBeacon uuid
     */
    void updateOrCreateIBeaconUUID(IBeaconUUID iBeaconUUID);

    /**
     * Method to update or create a list of iBeacon uuid
     * @param iBeaconUUIDs - list of iBeacon uuid
     */
    void updateOrCreateIBeaconUUIDList(ArrayList<IBeaconUUID> iBeaconUUIDs);

    /**
     * Method to update or create eddystone namespace
     * @param eddystoneNamespace - eddystone namespace
     */
    void updateOrCreateEddystoneNamespace(EddystoneNamespace eddystoneNamespace);

    /**
     * Method to update or create a list of eddystone namespaces
     * @param eddystoneNamespaces - list of eddystone namespaces
     */
    void updateOrCreateEddystoneNamespaces(ArrayList<EddystoneNamespace> eddystoneNamespaces);

    /**
     * Method to fetch list of iBeacon uuid
     * @return {@link ArrayList<IBeaconUUID>}
     */
    ArrayList<IBeaconUUID> fetchUUIDs();

    /**
     * Method to fetch list of eddystone namespaces
     * @return {@link ArrayList<EddystoneNamespace>}
     */
    ArrayList<EddystoneNamespace> fetchEddystoneNamespaces();
}

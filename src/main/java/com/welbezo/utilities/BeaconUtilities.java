/*
 * Asks a Realm-backed beacon DAO, created from the given Context on each call, whether the beacon
 * is realtime.
 */
package com.welbezo.utilities;

import android.content.Context;

import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.db.dao.interfaces.IBeaconDao;
import com.welbezo.model.content.BeaconInfo;

public class BeaconUtilities {

    public static boolean isBeaconRealtime(BeaconInfo beaconInfo, Context context) {
        IBeaconDao beaconDao = new RealmBeaconDao(context);
        return beaconDao.isBeaconRealtime(beaconInfo);
    }
}

package com.welbezo.model.mapper;

import com.welbezo.db.model.RBeacon;
import com.welbezo.rest.model.WelbeZo;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object beacon
 */

public class BeaconMapper {

    /**
     * Builds one WelbeZo per row, in result order; an empty result gives an empty list, never
     * null.
     */
    public static ArrayList<WelbeZo> transform(RealmResults<RBeacon> rBeacons) {

        ArrayList<WelbeZo> beacons = new ArrayList<>();
        for (RBeacon rBeacon : rBeacons) {
            WelbeZo welbeZo = new WelbeZo(rBeacon);
            beacons.add(welbeZo);
        }
        return beacons;
    }
}

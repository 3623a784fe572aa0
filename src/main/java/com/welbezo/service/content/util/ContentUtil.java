/*
 * Defines integer codes for beacon trigger types, proximity levels and entity kinds, and turns a
 * beacon's change from its last to its current proximity into one of the trigger codes, or -1 when
 * the change maps to none; it also copies a Realm list of RInteger wrappers into a plain
 * ArrayList.
 */
package com.welbezo.service.content.util;

import com.welbezo.db.model.RInteger;
import com.welbezo.model.content.BeaconInfo;

import io.realm.RealmList;

import java.util.ArrayList;

public class ContentUtil {

    /**
     * Trigger codes are not numbered in declaration order: NEAR_FAR is 5 while NEAR_IMMEDIATE and
     * IMMEDIATE_NEAR are 3 and 4, so compare by constant, not by position.
     */
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_EXIT = 1;
    public static final int TYPE_FAR_NEAR = 2;
    public static final int TYPE_NEAR_FAR = 5;
    public static final int TYPE_NEAR_IMMEDIATE = 3;
    public static final int TYPE_IMMEDIATE_NEAR = 4;
    public static final int TYPE_DWELL_TIME = 6;
    public static final int TYPE_DWELL_TIME_FAR = 7;
    public static final int TYPE_DWELL_TIME_NEAR = 8;
    public static final int TYPE_DWELL_TIME_IMMEDIATE = 9;


    /**
     * UNKNOWN is 0, below every known level, which lets the exit check treat any last proximity
     * above 0 as known.
     */
    public static final int PROXIMITY_UNKNOWN = 0;
    public static final int PROXIMITY_IMMEDIATE = 1;
    public static final int PROXIMITY_NEAR = 2;
    public static final int PROXIMITY_FAR = 3;

    public static final int ENTITY_TAG = 0;
    public static final int ENTITY_BEACON = 1;

    public static final int DEFAULT_COUPON_DELIVERY_INTERVAL = 60;
    public static final long SECOND_IN_MILLIS = 1000;


    /**
     * Maps the change from the beacon's last proximity to its current proximity
     * to a trigger type.
     *
     * @param beaconInfo beacon whose proximity change is evaluated
     * @return the matching trigger type, or -1 if the change triggers nothing
     */
    public static int computeProximityTriggerType(BeaconInfo beaconInfo) {
        // Stays -1 when no branch matches, e.g. FAR to IMMEDIATE, an unchanged proximity, or
        // UNKNOWN to any level; TYPE_ENTRY is never returned here.
        int beaconTrigger = -1;
        if (beaconInfo.getProximity().getLastProximity() == PROXIMITY_IMMEDIATE && beaconInfo
                .getProximity().getCurrentProximity() == PROXIMITY_NEAR) {
            beaconTrigger = TYPE_IMMEDIATE_NEAR;
        } else if (beaconInfo.getProximity().getLastProximity() == PROXIMITY_NEAR
                && beaconInfo.getProximity().getCurrentProximity() == PROXIMITY_IMMEDIATE) {
            beaconTrigger = TYPE_NEAR_IMMEDIATE;
        } else if (beaconInfo.getProximity().getLastProximity() == PROXIMITY_NEAR
                && beaconInfo.getProximity().getCurrentProximity() == PROXIMITY_FAR) {
            beaconTrigger = TYPE_NEAR_FAR;
        } else if (beaconInfo.getProximity().getLastProximity() == PROXIMITY_FAR && beaconInfo
                .getProximity().getCurrentProximity() == PROXIMITY_NEAR) {
            beaconTrigger = TYPE_FAR_NEAR;
        } else if (beaconInfo.getProximity().getCurrentProximity() == PROXIMITY_UNKNOWN &&
                beaconInfo.getProximity().getLastProximity() > PROXIMITY_UNKNOWN) {
            beaconTrigger = TYPE_EXIT;
        }
        return beaconTrigger;
    }

    public static ArrayList<Integer> transformRIntegerList(RealmList<RInteger> rIntegerList) {
        // Values are copied in the list's iteration order; an empty list yields an empty
        // ArrayList, and a null argument throws NullPointerException at the loop.
        ArrayList<Integer> list = new ArrayList<>();
        for (RInteger i : rIntegerList) {
            list.add(i.getValue());
        }
        return list;
    }
}

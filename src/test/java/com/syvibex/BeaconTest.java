package com.syvibex;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** Beacon, the base of the scanned beacons, as a parcel and as a hash key. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /** A beacon built with the default constructor, whose accuracy was never set, goes through a parcel. */
    @Test
    public void defaultBeaconIsParcelled() {
        Parcel parcel = Parcel.obtain();
        new Beacon().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(Beacon.PROXIMITY_UNKNOWN, Beacon.CREATOR.createFromParcel(parcel).getProximity());
    }

    /** Beacons with the same address, whatever its case, are one key of a hash set. */
    @Test
    public void beaconsWithTheSameAddressAreOneKey() {
        Beacon first = new Beacon();
        first.bluetoothAddress = "AA:BB:CC:DD:EE:FF";
        Beacon second = new Beacon();
        second.bluetoothAddress = "aa:bb:cc:dd:ee:ff";
        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
    }
}

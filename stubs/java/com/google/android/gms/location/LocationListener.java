package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location LocationListener (Play services is a host program
 * that Robolectric does not have): receives the fixes of FusedLocationApi.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}

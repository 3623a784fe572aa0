package io.nlopez.smartlocation;

import android.location.Location;

/**
 * Stand-in for the smartlocation library's OnLocationUpdatedListener (the library is not served
 * here): receives each fix on the main thread.
 */
public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}

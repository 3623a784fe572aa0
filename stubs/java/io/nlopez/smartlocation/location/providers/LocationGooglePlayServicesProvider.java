package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationParams;

/**
 * Stand-in for the smartlocation library's Play services provider (the library is not served
 * here, nor is Play services): the fixes come from the platform's LocationManager (its passive
 * provider, which sees the fixes of every provider) and reach the listener on the main thread.
 * There is no location settings screen to check.
 */
public class LocationGooglePlayServicesProvider {

    /**
     * Nothing to check: the platform's settings are used as they are.
     */
    public void setCheckLocationSettings(boolean allowed) {
    }

    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Called by SmartLocation's start.
     */
    public void start(Context context, LocationParams params, final OnLocationUpdatedListener listener) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationUpdated(location);
            }
        };
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, params.getInterval(),
                params.getDistance(), locationListener, Looper.getMainLooper());
    }

    /**
     * Ends the fixes that start asked for.
     */
    public void stop() {
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }
}

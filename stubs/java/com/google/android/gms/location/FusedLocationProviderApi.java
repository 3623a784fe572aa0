package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location provider (Play services is a host program
 * that Robolectric does not have). It hands on the fixes of the platform's LocationManager (its
 * passive provider, which sees the fixes of every provider) on the calling thread's looper, while
 * the client is connected.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();

    /**
     * Starts handing fixes to the listener, replacing an earlier request of the same listener.
     */
    public synchronized void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                }
            }
        };
        requests.put(listener, platformListener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        platform(client).requestLocationUpdates(android.location.LocationManager.PASSIVE_PROVIDER,
                request.getFastestInterval(), 0f, platformListener, looper);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = requests.remove(listener);
        if (platformListener != null) {
            platform(client).removeUpdates(platformListener);
        }
    }

    private static android.location.LocationManager platform(GoogleApiClient client) {
        return (android.location.LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

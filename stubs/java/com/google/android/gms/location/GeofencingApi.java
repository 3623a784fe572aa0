package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' geofencing API (Play services is a host program that
 * Robolectric does not have). It keeps the registered circles and watches the fixes of the
 * platform's LocationManager (its passive provider). The first fix inside a circle reports an
 * enter; after that each crossing reports an enter or an exit. A transition the geofence asked for
 * sends its PendingIntent with the transition and the triggering geofences, which
 * GeofencingEvent.fromIntent reads back. Expired geofences are dropped.
 */
public class GeofencingApi {

    /**
     * A registered geofence and where the last fix found the phone (null before the first fix).
     */
    private static final class Entry {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        Boolean inside;

        Entry(Geofence geofence, PendingIntent pendingIntent, long expiresAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = expiresAt;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private Context context;
    private android.location.LocationManager platform;
    private final android.location.LocationListener fixListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }
    };

    /**
     * Registers the geofences; one with the request id of a registered one replaces it.
     */
    public synchronized void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        context = client.getContext();
        android.location.LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != platform) {
            // A new platform LocationManager is a new run of the app (Robolectric makes one for
            // each test): the geofences of the old run went with it.
            entries.clear();
            platform = locationManager;
            platform.requestLocationUpdates(android.location.LocationManager.PASSIVE_PROVIDER, 0L, 0f,
                    fixListener, Looper.getMainLooper());
        }
        long now = SystemClock.elapsedRealtime();
        for (Geofence geofence : geofences) {
            for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
                if (it.next().geofence.requestId.equals(geofence.requestId)) {
                    it.remove();
                }
            }
            long expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE : now + geofence.expirationDuration;
            entries.add(new Entry(geofence, pendingIntent, expiresAt));
        }
    }

    /**
     * Removes every geofence registered with this PendingIntent.
     */
    public synchronized void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
    }

    private synchronized void onFix(Location location) {
        Map<PendingIntent, ArrayList<Geofence>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<Geofence>> exited = new LinkedHashMap<>();
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.expiresAt <= now) {
                it.remove();
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    entry.geofence.latitude, entry.geofence.longitude, distance);
            boolean inside = distance[0] <= entry.geofence.radius;
            if (entry.inside == null ? inside : inside != entry.inside) {
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((entry.geofence.transitionTypes & transition) != 0) {
                    Map<PendingIntent, ArrayList<Geofence>> triggered = inside ? entered : exited;
                    if (!triggered.containsKey(entry.pendingIntent)) {
                        triggered.put(entry.pendingIntent, new ArrayList<Geofence>());
                    }
                    triggered.get(entry.pendingIntent).add(entry.geofence);
                }
            }
            entry.inside = inside;
        }
        send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
        send(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
    }

    private void send(int transition, Map<PendingIntent, ArrayList<Geofence>> triggered) {
        for (Map.Entry<PendingIntent, ArrayList<Geofence>> sent : triggered.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCES, sent.getValue());
            try {
                sent.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                removeGeofences(null, sent.getKey());
            }
        }
    }
}

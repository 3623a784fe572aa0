package com.welbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.db.dao.RealmUUIDDao;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.account.IBeaconUUID;
import com.welbezo.rest.model.analytics.Timing;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.location.OnyxGeofence;
import com.welbezo.service.location.LocationDb;
import com.welbezo.utilities.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.cloud.CloudServer;

/**
 * Beacon sightings, geofences, region visit timings and realtime data: from WelbeZoApplication's
 * manager through the SyviBex service, with the account from the cloud API stand-in, beacons fed
 * to the scanner as advertisements and location fixes supplied through the platform's
 * LocationManager, which the Play services stand-in hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAnalyticsTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private static final double LAT = 44.4268;
    private static final double LNG = 26.1025;

    private SdkHost host;
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        host = new SdkHost();
        host.bindScanner();
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = new CloudServer(0);
        server.put(SdkHost.uuid());
        Tag live = SdkHost.tag(5, "Live");
        live.typeId = Utilities.REALTIME_TAG;
        server.put(live);
        server.put(SdkHost.tag(6, "Hall"));
        server.put(SdkHost.beacon(11, 1, "Entrance", 6));
        server.put(SdkHost.beacon(12, 2, "Screen", 5));
        server.start();
        host.manager.setAPIContentEnabled(true);
        host.signIn(server);
        host.waitFor(() -> new RealmBeaconDao(host.app).fetchAllBeacons().size() == 2);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        SdkHost.reset();
    }

    /** Each stored beacon is sent once per region with the current location, and again after a restart. */
    @Test
    public void sightingIsSentOncePerRegionWithTheLocationUntilRestart() throws Exception {
        host.manager.setLocationTrackingEnabled(true);
        host.idle();
        fix(LAT, LNG);
        host.startScan();
        see(1);
        host.waitFor(() -> locations().size() == 1);
        JsonObject sighting = locations().get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(100, sighting.get("major").getAsInt());
        assertEquals(1, sighting.get("minor").getAsInt());
        assertEquals(SdkHost.UUID, sighting.get("uuid").getAsString());
        assertEquals(LAT, sighting.getAsJsonObject("location").get("lat").getAsDouble(), 1e-9);
        assertEquals(LNG, sighting.getAsJsonObject("location").get("lng").getAsDouble(), 1e-9);

        see(1);
        see(1);
        host.idle(500);
        assertEquals(1, locations().size());

        host.manager.restartLocationTracking();
        host.idle();
        see(1);
        host.waitFor(() -> locations().size() == 2);
        assertTrue(new LocationDb(host.app).getLocationTrackingFlag());
    }

    /** With tracking off no sighting is sent. */
    @Test
    public void trackingOffSendsNothing() throws Exception {
        host.manager.setLocationTrackingEnabled(false);
        host.idle();
        fix(LAT, LNG);
        host.startScan();
        see(1);
        see(1);
        host.idle(500);
        assertTrue(locations().isEmpty());
    }

    /** A sighting the cloud cannot take is stored and sent when the network is connected again. */
    @Test
    public void sightingStoredOfflineIsSentOnReconnect() throws Exception {
        host.manager.setLocationTrackingEnabled(true);
        host.idle();
        fix(LAT, LNG);
        host.startScan();
        server.setDown(true);
        see(1);
        host.waitFor(() -> new LocationDb(host.app).loadAllBeaconsLocationData().size() == 1);
        assertTrue(locations().isEmpty());

        server.setDown(false);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
        host.waitFor(() -> locations().size() == 1 && new LocationDb(host.app).loadAllBeaconsLocationData().isEmpty());
        JsonObject sighting = locations().get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, sighting.get("minor").getAsInt());
        assertEquals(LAT, sighting.getAsJsonObject("location").get("lat").getAsDouble(), 1e-9);
    }

    /** Beacons whose major and minor digits run alike (100 and 11, 1001 and 1) are stored offline apart. */
    @Test
    public void sightingsOfBeaconsWithDigitsRunningAlikeAreStoredApart() throws Exception {
        WelbeZo other = SdkHost.beacon(14, 1, "Door");
        other.major = 1001;
        server.put(SdkHost.beacon(13, 11, "Hall"));
        server.put(other);
        host.signIn(server);
        host.waitFor(() -> new RealmBeaconDao(host.app).fetchAllBeacons().size() == 4);
        host.manager.setLocationTrackingEnabled(true);
        host.idle();
        host.startScan();
        server.setDown(true);
        see(100, 11);
        see(1001, 1);
        host.waitFor(() -> new LocationDb(host.app).loadAllBeaconsLocationData().size() == 2);
    }

    /** A fix makes the SDK ask for nearby geofences; a fix inside one reports entering it. */
    @Test
    public void geofenceNearbyIsQueriedAndEnteringItReported() throws Exception {
        OnyxGeofence shop = new OnyxGeofence();
        shop.id = "shop-1";
        shop.name = "Shop";
        shop.lat = LAT + 0.01;
        shop.lng = LNG;
        shop.radius = 100;
        server.putGeofence(shop);

        host.manager.enableGeofencing(true);
        host.idle();
        fix(LAT, LNG);
        host.waitFor(() -> !server.received("/locations/regions/check").isEmpty());
        JsonObject query = server.received("/locations/regions/check").get(0).getAsJsonObject();
        assertEquals(LAT, query.get("lat").getAsDouble(), 1e-9);
        assertEquals(LNG, query.get("lng").getAsDouble(), 1e-9);
        host.idle();

        fix(shop.lat, shop.lng);
        host.waitFor(() -> !server.received("/locations/regions/enter").isEmpty());
        assertEquals("shop-1", server.received("/locations/regions/enter").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(1, server.received("/locations/regions/enter").size());

        // A dwell transition comes in the same form, the geofence ids, and is taken without failing.
        host.app.sendBroadcast(new Intent(host.app.getPackageName() + ".geofence.transition.dwell").putExtra(Utilities.GEOFENCE_LIST, "[\"shop-1\"]"));
        host.idle();
    }

    /**
     * Leaving a region posts the visit's timings, from which the beacon's dwell time follows;
     * the account's UUID is written without dashes, so the region's unique id is not its UUID.
     */
    @Test
    public void leavingARegionPostsTheVisitTimings() throws Exception {
        IBeaconUUID uuid = SdkHost.uuid();
        uuid.identifier = SdkHost.UUID.replace("-", "");
        server.put(uuid);
        host.signIn(server);
        host.waitFor(() -> uuid.identifier.equals(new RealmUUIDDao(host.app).fetchUUIDs().get(0).identifier));
        host.startScan();
        for (int i = 0; i < 4; i++) {
            see(1);
            host.idle(500);
        }
        // The regions monitor reports the exit when the region has had no sighting for 10 s.
        host.idle(8000);
        host.waitFor(() -> !visits().isEmpty());
        JsonObject visit = visits().get(0).getAsJsonObject();
        assertEquals(SdkHost.UUID, visit.get("regionUuid").getAsString());
        JsonObject beacon = visit.getAsJsonArray("beaconTimings").get(0).getAsJsonObject();
        assertEquals(1, beacon.get("minor").getAsInt());
        assertEquals(6, beacon.getAsJsonArray("tags").get(0).getAsInt());
        Timing[] timings = new Gson().fromJson(beacon.get("timings"), Timing[].class);
        assertTrue(timings.length >= 2);
        assertTrue(timings[timings.length - 1].getDate().getTime() - timings[0].getDate().getTime() >= 1000);
    }

    /** A beacon with a realtime tag (type 1) posts realtime data; others do not. */
    @Test
    public void realtimeTaggedBeaconPostsRealtimeData() throws Exception {
        host.startScan();
        see(1);
        host.idle(500);
        assertTrue(server.received("/realtime").isEmpty());

        see(2);
        host.waitFor(() -> !server.received("/realtime").isEmpty());
        JsonObject realtime = server.received("/realtime").get(0).getAsJsonObject();
        assertFalse(realtime.get("id").getAsString().isEmpty());
        JsonObject timing = realtime.getAsJsonObject("timings");
        assertEquals(100, timing.get("major").getAsInt());
        assertEquals(2, timing.get("minor").getAsInt());
        assertEquals(SdkHost.UUID, timing.get("regionUuid").getAsString());
    }

    /** Feeds the beacon of major 100 and this minor and waits until the ranged list has been broadcast. */
    private void see(int minor) throws Exception {
        see(100, minor);
    }

    /** Feeds the beacon of this major and minor and waits until the ranged list has been broadcast. */
    private void see(int major, int minor) throws Exception {
        int before = host.broadcasts(WelbeZoApplication.BEACON_TYPE).size();
        host.feed(SdkHost.iBeacon(SdkHost.UUID, major, minor, -59), -50, String.format("AA:BB:CC:DD:EE:%02X", minor));
        host.waitFor(() -> host.broadcasts(WelbeZoApplication.BEACON_TYPE).size() > before);
    }

    /** A GPS fix at this place, 3 s after the last one (the fused updates come at most every 2 s). */
    private void fix(double lat, double lng) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        host.idle();
    }

    private List<JsonElement> locations() {
        return server.received("/beacons/location-update");
    }

    /** The visit timings posted to /metrics (the one body with beaconTimings). */
    private List<JsonElement> visits() {
        List<JsonElement> visits = new ArrayList<>();
        for (JsonElement metrics : server.received("/metrics"))
            if (metrics.getAsJsonObject().has("beaconTimings"))
                visits.add(metrics);
        return visits;
    }
}

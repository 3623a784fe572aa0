/*
 * Drives the SDK's account, logging and wayfinder calls against a local cloud server and checks
 * what arrives there, what is broadcast and what is stored. setUp seeds the server with the
 * account UUID, three beacons and one social profile, starts it, sets the install ID and signs in.
 * Each test then calls the manager and checks three places: the request bodies the server recorded
 * under each path, the intents the host captured, and the shared preferences and Realm stores. The
 * manager's work is asynchronous, so every check follows host.waitFor or host.idle.
 */
package com.welbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welbezo.db.dao.RealmLogsDao;
import com.welbezo.db.dao.RealmSocialProfileDao;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.account.BluemixApp;
import com.welbezo.rest.model.content.SocialProfile;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.rest.model.wayfinder.Path;
import com.welbezo.rest.model.wayfinder.PointOfInterest;
import com.welbezo.service.SyviBexSharedPref;
import com.welbezo.service.content.delivery.TriggerConditionFactory;
import com.welbezo.service.logging.LoggingStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.cloud.CloudServer;

/**
 * sendDeviceToken, sendGenericUserProfile, setDebugMode, sendLogs, getPointOfInterest
 * and getPaths, each from WelbeZoApplication's manager through the SyviBex service, against the
 * cloud API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLogsWayfinderTest {

    private SdkHost host;
    private CloudServer server;
    /**
     * The three beacons are kept so the wayfinder test can link them on the server and pick them
     * out of the results by name.
     */
    private WelbeZo entrance;
    private WelbeZo hall;
    private WelbeZo exit;

    @Before
    public void setUp() throws Exception {
        // Reset comes before building the host so that state left by an earlier test cannot reach
        // this one; tearDown resets again.
        SdkHost.reset();
        host = new SdkHost();
        server = new CloudServer(0);
        server.put(SdkHost.uuid());
        entrance = SdkHost.beacon(11, 1, "Entrance");
        hall = SdkHost.beacon(12, 2, "Hall");
        exit = SdkHost.beacon(13, 3, "Exit");
        server.put(entrance);
        server.put(hall);
        server.put(exit);
        // Profile 71 matches women aged 18 to 40, and socialProfileCondition refers to it by this
        // id.
        SocialProfile profile = new SocialProfile();
        profile.id = 71;
        profile.gender = "female";
        profile.minAge = 18;
        profile.maxAge = 40;
        server.put(profile);
        server.start();
        // The device token test reads the token back from the server under this install ID,
        // "install-5".
        host.manager.setInstallID("install-5");
        host.signIn(server);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        SdkHost.reset();
    }

    @Test
    public void deviceTokenIsStoredForTheInstallAndThePushAppBroadcast() throws Exception {
        BluemixApp push = new BluemixApp();
        push.id = 9;
        push.name = "Push";
        // The app set here is what the push_type broadcast is expected to carry back, with id 9
        // and name "Push".
        server.setBluemixApp(push);

        host.manager.sendDeviceToken("gcm-token-1", "ibm-1");
        // The test waits for the broadcast, then checks both the token stored on the server and
        // the app in the broadcast.
        host.waitFor(() -> !host.broadcasts("push_type").isEmpty());
        assertEquals("gcm-token-1", server.deviceToken("install-5"));
        BluemixApp broadcast = host.broadcasts("push_type").get(0).getParcelableExtra("extra_bluemix");
        assertEquals(9, broadcast.id);
        assertEquals("Push", broadcast.name);
    }

    @Test
    public void userProfileIsSentAndReadBySocialProfileConditions() throws Exception {
        // Each send adds one /metrics body with userMetrics, so waiting for counts 1, 2 and 3
        // keeps the sends apart. Aged 30 and female, the person falls inside 18 to 40 and matches;
        // at 60 the age is over 40, and a male of 30 fails on gender.
        host.manager.sendGenericUserProfile(profile("female", 30));
        host.waitFor(() -> userMetrics().size() == 1);
        assertEquals("female", userMetrics().get(0).getAsJsonObject().getAsJsonObject("userMetrics").get("gender").getAsString());
        assertTrue(socialProfileCondition());

        host.manager.sendGenericUserProfile(profile("female", 60));
        host.waitFor(() -> userMetrics().size() == 2);
        assertFalse(socialProfileCondition());

        host.manager.sendGenericUserProfile(profile("male", 30));
        host.waitFor(() -> userMetrics().size() == 3);
        assertFalse(socialProfileCondition());
    }

    @Test
    public void debugLogsAreStoredAndUploadedAsAZip() throws Exception {
        host.manager.setDebugMode(LoggingStrategy.DEBUG);
        host.idle();
        assertEquals(LoggingStrategy.DEBUG, new SyviBexSharedPref(host.app).loadDebugFlag());
        // getTags is called only so that debug mode writes some log entries, which the next
        // assertion expects.
        host.manager.getTags();
        host.idle();
        assertFalse(new RealmLogsDao(host.app).fetchAllLogs().isEmpty());

        host.manager.sendLogs("tester");
        // The upload carries the reporter and a files map. Its logfile.txt holds the log text,
        // including the entry written for the send itself.
        host.waitFor(() -> !server.received("/logs").isEmpty());
        JsonObject upload = server.received("/logs").get(0).getAsJsonObject();
        assertEquals("tester", upload.get("reporter").getAsString());
        assertTrue(upload.getAsJsonObject("files").get("logfile.txt").getAsString().contains("Service command -> Send logs"));
        // After the upload, that entry must disappear from the stored logs, so the test waits for
        // the store to drop it.
        host.waitFor(() -> !String.valueOf(new RealmLogsDao(host.app).fetchAllLogs()).contains("Service command -> Send logs"));
    }

    @Test
    public void productionModeUploadsNoLogs() throws Exception {
        host.manager.setDebugMode(LoggingStrategy.PRODUCTION);
        host.manager.sendLogs("tester");
        // Idling, then a real 300 ms sleep, then idling again gives background work both time and
        // looper turns before the test asserts that nothing was uploaded or stored.
        host.idle();
        Thread.sleep(300);
        host.idle();
        assertTrue(server.received("/logs").isEmpty());
        assertTrue(new RealmLogsDao(host.app).fetchAllLogs().isEmpty());
    }

    @Test
    public void wayfinderBroadcastsPointsOfInterestAndRoutes() throws Exception {
        // Capturing starts before any call, so the first wayfinder broadcast is not missed.
        List<Intent> wayfinder = host.capture(host.app.getPackageName() + ".wayfinder");
        // Entrance and Exit are each linked only to Hall, so the route between them must pass
        // through Hall, in that order.
        server.link(entrance, hall);
        server.link(exit, hall);

        host.manager.getPointOfInterest();
        host.waitFor(() -> wayfinder.size() == 1);
        assertEquals("beacons_from_account_type", wayfinder.get(0).getStringExtra("tags_type"));
        @SuppressWarnings("unchecked")
        List<PointOfInterest> pois = (List<PointOfInterest>) wayfinder.get(0).getSerializableExtra("beacons_from_account");
        // All three account beacons come back as points of interest.
        assertEquals(3, pois.size());

        host.manager.getPaths(poi(pois, "Entrance"), poi(pois, "Exit"));
        host.waitFor(() -> wayfinder.size() == 2);
        assertEquals("points_of_interest_type", wayfinder.get(1).getStringExtra("tags_type"));
        assertEquals(Arrays.asList("Entrance", "Hall", "Exit"), names(wayfinder.get(1)));

        // Store is put on the server but linked to nothing. Its point of interest is built by hand
        // with major 100 and minor 4, so the route to it is expected to be empty.
        server.put(SdkHost.beacon(14, 4, "Store"));
        PointOfInterest store = new PointOfInterest();
        store.beacon_uuid = SdkHost.UUID;
        store.beacon_major = 100;
        store.beacon_minor = 4;
        host.manager.getPaths(poi(pois, "Entrance"), store);
        host.waitFor(() -> wayfinder.size() == 3);
        assertTrue(names(wayfinder.get(2)).isEmpty());
    }

    /**
     * The birthday is set age years and one more day back, so the person turned that age yesterday
     * whatever today's date is. For 30 it is 30 years and a day ago, written as dd/MM/yyyy.
     */
    private static HashMap<String, Object> profile(String gender, int age) {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -age);
        birthday.add(Calendar.DAY_OF_MONTH, -1);
        HashMap<String, Object> metrics = new HashMap<>();
        metrics.put("gender", gender);
        metrics.put("birthday", new SimpleDateFormat("dd/MM/yyyy").format(birthday.getTime()));
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("userMetrics", metrics);
        return profile;
    }

    /**
     * Only /metrics bodies that contain userMetrics count as profile sends; other bodies on that
     * path are skipped.
     */
    private List<JsonElement> userMetrics() {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement body : server.received("/metrics"))
            if (body.getAsJsonObject().has("userMetrics"))
                found.add(body);
        return found;
    }

    /**
     * The trigger names only profile 71, and only the social profile condition is evaluated. The
     * factory gets the social profile store and the app, and null for the other arguments.
     */
    private boolean socialProfileCondition() {
        Trigger trigger = new Trigger();
        trigger.setSocialProfileIds(new ArrayList<>(Arrays.asList(71)));
        return new TriggerConditionFactory(trigger, null, null, null, null, new RealmSocialProfileDao(host.app), null, host.app)
                .getTriggerCondition(TriggerConditionFactory.SOCIAL_PROFILE_CONDITION).evaluate();
    }

    private static PointOfInterest poi(List<PointOfInterest> pois, String name) {
        for (PointOfInterest poi : pois)
            if (name.equals(poi.beacon_name))
                return poi;
        // A missing name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Intent route) {
        List<String> names = new ArrayList<>();
        for (Path step : (List<Path>) route.getSerializableExtra("route_points"))
            names.add(step.beacon_name);
        return names;
    }

    /** The same points of interest from two requests are the same keys of a hash set. */
    @Test
    @SuppressWarnings("unchecked")
    public void pointsOfInterestOfTwoRequestsHashAlike() throws Exception {
        List<Intent> wayfinder = host.capture(host.app.getPackageName() + ".wayfinder");
        host.manager.getPointOfInterest();
        host.manager.getPointOfInterest();
        host.waitFor(() -> wayfinder.size() == 2);
        // The first list goes into a HashSet, and containsAll on the second holds only if equal
        // points from separate broadcasts agree in hashCode and equals.
        Set<PointOfInterest> pois = new HashSet<>((List<PointOfInterest>) wayfinder.get(0).getSerializableExtra("beacons_from_account"));
        assertTrue(pois.containsAll((List<PointOfInterest>) wayfinder.get(1).getSerializableExtra("beacons_from_account")));
    }
}

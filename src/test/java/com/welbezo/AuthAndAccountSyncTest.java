/*
 * Checks the SDK's sign-in and account sync from end to end. setUp fills a local CloudServer with
 * one linked account. Each test then acts through the manager, waits with host.waitFor until the
 * Realm DAOs or the server's recorded requests show the result, and checks stored rows, request
 * bodies and web-request broadcasts. The trigger ties campaign 21 to coupon 31 for exits from
 * beacons of tag 3, the tag both beacons carry. host.idle lets pending work finish before the test
 * checks what must stay empty.
 */
package com.welbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.db.dao.RealmCampaignDao;
import com.welbezo.db.dao.RealmContentDao;
import com.welbezo.db.dao.RealmDeviceNameDao;
import com.welbezo.db.dao.RealmSocialProfileDao;
import com.welbezo.db.dao.RealmTagDao;
import com.welbezo.db.dao.RealmTimeframeDao;
import com.welbezo.db.dao.RealmTriggerDao;
import com.welbezo.db.dao.RealmUUIDDao;
import com.welbezo.db.model.REddystoneNamespace;
import com.welbezo.rest.auth.persistence.OAuthManagerPersistence;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.account.DeviceName;
import com.welbezo.rest.model.account.EddystoneNamespace;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.rest.model.content.SocialProfile;
import com.welbezo.rest.model.content.Timeframe;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.SyviBex;
import com.welbezo.service.WelbeZoManagerImpl;
import com.welbezo.service.content.util.ContentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.cloud.CloudServer;

/**
 * setAuthData, setAPIEndpoint, setInstallID, initSDK, logOut and the debug force init,
 * each from WelbeZoApplication's managers through the SyviBex service, against the cloud API
 * stand-in. The service's start intents are taken from the application and delivered to the one
 * service the manifest declares; the main looper is idled while the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthAndAccountSyncTest {

    private SdkHost host;
    private Application app;
    private CloudServer server;
    private WelbeZoManager manager;
    /**
     * These beacons are kept as fields so a test can rename or delete them on the server and sync
     * again.
     */
    private WelbeZo entrance;
    private WelbeZo exit;

    @Before
    public void setUp() throws Exception {
        // Reset before the new SdkHost is built, so SDK state from an earlier test does not carry
        // over.
        SdkHost.reset();
        host = new SdkHost();
        app = host.app;
        manager = host.manager;
        server = new CloudServer(0);
        // Only this client pair or the demo pin is accepted;
        // wrongCredentialsStoreNoTokenAndNoAccount relies on a different secret being refused.
        server.addClient("client-1", "secret-1");
        server.addDemoPin("4321");
        server.put(SdkHost.uuid());
        // The namespace is built from an REddystoneNamespace, and its id and identifier are then
        // set directly.
        EddystoneNamespace namespace = new EddystoneNamespace(new REddystoneNamespace());
        namespace.id = 2;
        namespace.identifier = "edd1ebeac04e5defa017";
        server.put(namespace);
        server.put(SdkHost.tag(3, "entrance"));
        // Both beacons get 3, the id of the entrance tag above and of the trigger's tag.
        entrance = SdkHost.beacon(11, 1, "Entrance", 3);
        exit = SdkHost.beacon(12, 2, "Exit", 3);
        server.put(entrance);
        server.put(exit);
        Campaign campaign = new Campaign();
        campaign.id = 21;
        campaign.enabled = true;
        campaign.name = "Welcome";
        campaign.start_time = "2020-01-01T00:00:00";
        campaign.end_time = "2099-12-31T23:59:59";
        server.put(campaign);
        Coupon coupon = new Coupon();
        coupon.couponId = 31;
        coupon.name = "Hello";
        coupon.expires = "2099-12-31T23:59:59+0000";
        server.put(coupon);
        // Links campaign 21 and coupon 31 to exiting a beacon of tag 3; the first test reads it
        // back by campaign id and TYPE_EXIT.
        Trigger trigger = new Trigger();
        trigger.setId(41);
        trigger.setCampaignId(21);
        trigger.setCouponId(31L);
        trigger.setTriggerEntity(ContentUtil.ENTITY_BEACON);
        trigger.setTriggerType(ContentUtil.TYPE_EXIT);
        trigger.setTagId(3);
        server.put(trigger);
        Timeframe timeframe = new Timeframe();
        timeframe.id = 61;
        timeframe.startTime = "08:00";
        timeframe.endTime = "20:00";
        // Listing all seven days makes the timeframe apply on whatever day the test runs.
        timeframe.days = "1,2,3,4,5,6,7";
        server.put(timeframe);
        SocialProfile profile = new SocialProfile();
        profile.id = 71;
        profile.gender = "any";
        profile.maxAge = 99;
        server.put(profile);
        DeviceName deviceName = new DeviceName(null);
        deviceName.id = 81;
        deviceName.name = "Hall";
        server.put(deviceName);
        server.start();
        // The manager is pointed at the server only after start, using the started server's URL.
        manager.setAPIEndpoint(server.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server after each test frees its port.
        server.stop();
        SdkHost.reset();
    }

    @Test
    public void clientSecretAuthenticationStoresTheAccount() throws Exception {
        // For a client-secret login the pin argument is null; the PIN login below passes only the
        // pin.
        manager.setAuthData(SdkHost.auth(AuthenticationMode.CLIENT_SECRET_BASED, "client-1", "secret-1", null));
        // Two beacons in Realm mean the account answer was stored, so the other DAOs are read only
        // after that.
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 2);

        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", new RealmUUIDDao(app).fetchUUIDs().get(0).identifier);
        assertEquals("edd1ebeac04e5defa017", new RealmUUIDDao(app).fetchEddystoneNamespaces().get(0).identifier);
        assertEquals("entrance", new RealmTagDao(app).fetchTagList().get(0).name);
        assertEquals("Entrance", new RealmBeaconDao(app).fetchBeaconById(11).name);
        assertEquals("Welcome", new RealmCampaignDao(app).fetchCampaignById(21).name);
        assertEquals("Hello", new RealmContentDao(app).fetchContent(31).name);
        assertEquals(1, new RealmTriggerDao(app).fetchTriggerByTriggerType(21, ContentUtil.TYPE_EXIT).size());
        assertEquals(61, new RealmTimeframeDao(app).fetchAllTimeframes().get(0).id);
        assertEquals(71, new RealmSocialProfileDao(app).fetchSocialProfiles().get(0).id);
        assertEquals("Hall", new RealmDeviceNameDao(app).fetchAllDeviceNames().get(0).name);
        assertTrue(authorized().contains("request_authorized"));
    }

    @Test
    public void pinAuthenticationStoresTheAccountAndLogOutRemovesIt() throws Exception {
        manager.setAuthData(SdkHost.auth(AuthenticationMode.PIN_BASED, null, null, "4321"));
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 2);
        // The pin travels as demo_token in the first /oauth/demo request.
        assertEquals("4321", server.received("/oauth/demo").get(0).getAsJsonObject().get("demo_token").getAsString());
        assertTrue(authorized().contains("request_authorized"));

        manager.logOut();
        // After logOut the beacons must be gone and a second /oauth/demo request must have
        // arrived; idle lets the remaining work finish before the tags and the saved token are
        // checked.
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().isEmpty() && server.received("/oauth/demo").size() == 2);
        host.idle();
        assertTrue(new RealmTagDao(app).fetchTagList().isEmpty());
        assertNull(new OAuthManagerPersistence(app).loadAccessToken(AuthenticationMode.PIN_BASED));
    }

    @Test
    public void wrongCredentialsStoreNoTokenAndNoAccount() throws Exception {
        manager.setAuthData(SdkHost.auth(AuthenticationMode.CLIENT_SECRET_BASED, "client-1", "wrong", null));
        // Waits for the single /oauth/client request, then idles so that the refused answer is
        // handled before the checks.
        host.waitFor(() -> server.received("/oauth/client").size() == 1);
        host.idle();
        assertNull(new OAuthManagerPersistence(app).loadAccessToken(AuthenticationMode.CLIENT_SECRET_BASED));
        assertTrue(new RealmBeaconDao(app).fetchAllBeacons().isEmpty());
        // No /account request followed, so no sync ran without a token.
        assertTrue(server.received("/account").isEmpty());
        assertFalse(authorized().contains("request_authorized"));
    }

    @Test
    public void secondSyncUpdatesAndRemovesChangedBeacons() throws Exception {
        AuthData auth = SdkHost.auth(AuthenticationMode.CLIENT_SECRET_BASED, "client-1", "secret-1", null);
        // The same AuthData is sent twice; the second call syncs against the changed server.
        manager.setAuthData(auth);
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 2);

        entrance.name = "Main entrance";
        server.put(entrance);
        // Renaming entrance and deleting exit should update one local row and remove the other.
        server.delete(exit);
        manager.setAuthData(auth);
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 1);
        assertEquals("Main entrance", new RealmBeaconDao(app).fetchBeaconById(11).name);
        // Each /account entry holds the etag that request sent: NO_ETAG on the first sync and a
        // real value on the last.
        List<JsonElement> etags = server.received("/account");
        assertEquals("NO_ETAG", etags.get(0).getAsString());
        assertNotEquals("NO_ETAG", etags.get(etags.size() - 1).getAsString());
    }

    @Test
    public void installIdIsSentWithTheNextAuthentication() throws Exception {
        // Set before sign-in, so the /oauth/client body carries it as installid.
        manager.setInstallID("install-77");
        manager.setAuthData(SdkHost.auth(AuthenticationMode.CLIENT_SECRET_BASED, "client-1", "secret-1", null));
        host.waitFor(() -> server.received("/oauth/client").size() == 1);
        assertEquals("install-77", server.received("/oauth/client").get(0).getAsJsonObject().get("installid").getAsString());
    }

    @Test
    public void forceInitFetchesTheWholeAccountAgain() throws Exception {
        manager.setAuthData(SdkHost.auth(AuthenticationMode.CLIENT_SECRET_BASED, "client-1", "secret-1", null));
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 2);
        // Tag 4 exists only on the server, so a second tag in Realm shows that the forced fetch
        // ran.
        server.put(SdkHost.tag(4, "exit"));

        // The wait below also needs an /account request recorded as JsonNull, one sent without an
        // etag.
        WelbeZoApplication.getWelbeZoManagerDebug(app).forceInit();
        // A refresh that the service starts on its own may reach the server after the forced fetch.
        host.waitFor(() -> new RealmTagDao(app).fetchTagList().size() == 2
                && server.received("/account").contains(JsonNull.INSTANCE));
    }

    @Test
    public void initSdkDoesNotCrashTheService() throws Exception {
        ((WelbeZoManagerImpl) manager).initSDK(AuthenticationMode.CLIENT_SECRET_BASED);
        // Hands the start intents taken from the application to the service; a crash during
        // delivery fails the test before the check.
        host.deliver();
        assertNotNull(host.service);
    }

    /** What the SDK's web-request broadcasts said, such as "request_authorized". */
    private List<String> authorized() {
        // Collects extra_info from every web_requests_type broadcast so far, in order.
        List<String> said = new ArrayList<>();
        for (Intent intent : host.broadcasts("web_requests_type"))
            said.add(intent.getStringExtra("extra_info"));
        return said;
    }
}

package com.welbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvibex.Beacon;
import com.syvibex.IBeacon;
import com.welbezo.db.dao.RealmContentDao;
import com.welbezo.db.dao.RealmContentMetricsDao;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.content.Campaign;
import com.welbezo.rest.model.content.Coupon;
import com.welbezo.rest.model.content.SocialProfile;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.rest.model.content.Timeframe;
import com.welbezo.rest.model.content.Trigger;
import com.welbezo.service.content.util.ContentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import app.com.tandemaccess.Observables.ContentReceiver;
import server.cloud.CloudServer;

/**
 * Coupons delivered by the triggers of the account's campaigns as account beacons are
 * ranged (fed to the scanner as in RangingTest), the delivered list, coupon events, tag filters
 * and tags, and the coupon details screen; from WelbeZoApplication's manager through the SyviBex
 * service, against the cloud API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDeliveryTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    /** With tx power -59: 2 m away, near; 0.35 m away, immediate; 20 m away, far. */
    private static final int NEAR = -65;
    private static final int IMMEDIATE = -50;
    private static final int FAR = -85;

    private SdkHost host;
    private CloudServer server;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        host = new SdkHost();
        host.bindScanner();
        server = new CloudServer(0);
        server.put(SdkHost.uuid());
        server.put(SdkHost.tag(3, "entrance"));
        server.put(SdkHost.tag(4, "exit"));
        server.put(SdkHost.beacon(11, 1, "Entrance", 3));
        server.put(campaign(21));
        server.put(coupon(31, "Hello"));
        server.put(trigger(41, 31, ContentUtil.ENTITY_BEACON, ContentUtil.TYPE_NEAR_IMMEDIATE));
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // The replies to the last requests are handled before the server goes, not in the next test.
        host.idle(300);
        server.stop();
        SdkHost.reset();
        TimeZone.setDefault(zone);
    }

    /** The beacon coming to immediate range delivers its trigger's coupon once while it stays delivered. */
    @Test
    public void beaconComingToImmediateRangeDeliversItsCouponOnce() throws Exception {
        start();
        approach();
        host.waitFor(() -> coupons().size() == 1 && metrics("sent").size() == 1);
        Coupon coupon = coupons().get(0).getParcelableExtra("extra_coupon");
        assertEquals(31, coupon.couponId);
        assertEquals("Hello", coupon.name);
        assertEquals(1, ((IBeacon) coupons().get(0).getParcelableExtra("extra_beacon")).getMinor());
        JsonObject sent = metrics("sent").get(0);
        assertEquals(31, sent.get("couponid").getAsInt());
        assertEquals(41, sent.get("triggerid").getAsInt());
        assertEquals(1, sent.get("minor").getAsInt());

        approach();
        host.idle(500);
        assertEquals(1, coupons().size());
        assertEquals(1, metrics("sent").size());
    }

    /** Triggers outside their timeframe or social profile deliver nothing; one inside its timeframe does. */
    @Test
    public void triggerOutsideItsTimeframeOrSocialProfileDeliversNothing() throws Exception {
        // Timeframe 62 holds every minute but the first and last of the day: run it at midday.
        TimeZone.setDefault(SdkHost.middayZone());
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        server.put(timeframe(61, morning ? "13:00" : "01:00", morning ? "14:00" : "02:00"));
        // All day but the first and last minute.
        server.put(timeframe(62, "00:00", "23:59"));
        // With no user profile sent, the device is in no social profile.
        SocialProfile profile = new SocialProfile();
        profile.id = 71;
        profile.gender = "female";
        server.put(profile);
        Trigger outsideTime = trigger(41, 31, ContentUtil.ENTITY_BEACON, ContentUtil.TYPE_NEAR_IMMEDIATE);
        outsideTime.setTimeframeIds(new ArrayList<>(Arrays.asList(61)));
        server.put(outsideTime);
        server.put(coupon(32, "For her"));
        Trigger otherProfile = trigger(42, 32, ContentUtil.ENTITY_BEACON, ContentUtil.TYPE_NEAR_IMMEDIATE);
        otherProfile.setSocialProfileIds(new ArrayList<>(Arrays.asList(71)));
        server.put(otherProfile);
        server.put(coupon(33, "All day"));
        Trigger insideTime = trigger(43, 33, ContentUtil.ENTITY_BEACON, ContentUtil.TYPE_NEAR_IMMEDIATE);
        insideTime.setTimeframeIds(new ArrayList<>(Arrays.asList(62)));
        server.put(insideTime);

        start();
        approach();
        host.waitFor(() -> coupons().size() == 1);
        host.idle(500);
        assertEquals(1, coupons().size());
        assertEquals(33, ((Coupon) coupons().get(0).getParcelableExtra("extra_coupon")).couponId);
    }

    /** An account beacon of a tag entering range fires the tag's entry trigger. */
    @Test
    public void tagEntryTriggerDeliversItsCoupon() throws Exception {
        server.put(coupon(34, "Entrance tag"));
        Trigger entry = trigger(44, 34, ContentUtil.ENTITY_TAG, ContentUtil.TYPE_ENTRY);
        entry.setTagId(3);
        server.put(entry);

        start();
        host.feed(SdkHost.iBeacon(SdkHost.UUID, 100, 1, -59), NEAR, ADDRESS);
        host.waitFor(() -> coupons().size() == 1 && metrics("sent").size() == 1);
        assertEquals(34, ((Coupon) coupons().get(0).getParcelableExtra("extra_coupon")).couponId);
        assertEquals(44, metrics("sent").get(0).get("triggerid").getAsInt());
    }

    /** A fresh coupon's near dwell trigger delivers it once the beacon has stayed near long enough. */
    @Test
    public void nearDwellTriggerDeliversAFreshCoupon() throws Exception {
        server.put(coupon(35, "Stay a while"));
        Trigger dwell = trigger(45, 35, ContentUtil.ENTITY_BEACON, ContentUtil.TYPE_DWELL_TIME_NEAR);
        dwell.setTriggerValue(2);
        server.put(dwell);

        start();
        long end = System.currentTimeMillis() + 5000;
        while (coupons().isEmpty() && System.currentTimeMillis() < end)
            proximity(NEAR, Beacon.PROXIMITY_NEAR);
        host.waitFor(() -> coupons().size() == 1);
        assertEquals(35, ((Coupon) coupons().get(0).getParcelableExtra("extra_coupon")).couponId);
    }

    /**
     * Beacons whose major and minor digits run alike (100 and 11, 1001 and 1) keep their own
     * proximity: the second near, the first far, then the second immediate fires the trigger of
     * the second's tag.
     */
    @Test
    public void beaconsWithDigitsRunningAlikeKeepTheirOwnProximity() throws Exception {
        WelbeZo second = SdkHost.beacon(13, 1, "Exit", 4);
        second.major = 1001;
        server.put(SdkHost.beacon(12, 11, "Hall", 3));
        server.put(second);
        server.put(coupon(36, "Way out"));
        Trigger exit = trigger(46, 36, ContentUtil.ENTITY_BEACON, ContentUtil.TYPE_NEAR_IMMEDIATE);
        exit.setTagId(4);
        server.put(exit);

        start();
        proximity(1001, 1, "AA:BB:CC:DD:EE:02", NEAR, Beacon.PROXIMITY_NEAR);
        proximity(100, 11, "AA:BB:CC:DD:EE:01", FAR, Beacon.PROXIMITY_FAR);
        proximity(1001, 1, "AA:BB:CC:DD:EE:02", IMMEDIATE, Beacon.PROXIMITY_IMMEDIATE);
        host.waitFor(() -> {
            for (Intent coupon : coupons())
                if (((Coupon) coupon.getParcelableExtra("extra_coupon")).couponId == 36)
                    return true;
            return false;
        });
    }

    /** The coupons of a campaign deleted in the cloud go with its triggers; another campaign's stay. */
    @Test
    public void deletedCampaignTakesItsCouponsAway() throws Exception {
        server.put(campaign(22));
        server.put(coupon(41, "Same id as trigger 41"));
        server.put(trigger(42, 41, ContentUtil.ENTITY_BEACON, ContentUtil.TYPE_NEAR_IMMEDIATE));
        Trigger ofOther = trigger(43, 41, ContentUtil.ENTITY_BEACON, ContentUtil.TYPE_NEAR_IMMEDIATE);
        ofOther.setCampaignId(22);
        server.put(ofOther);
        start();
        approach();
        host.waitFor(() -> coupons().size() == 2);

        server.delete(campaign(21));
        host.signIn(server);
        host.waitFor(() -> new RealmContentDao(host.app).fetchDeliveredCoupons().size() == 1);
        host.manager.getDeliveredCoupons();
        host.waitFor(() -> delivered().size() == 1);
        List<Coupon> list = delivered().get(0).getParcelableArrayListExtra(WelbeZoApplication.EXTRA_COUPONS);
        assertEquals(41, list.get(0).couponId);
    }

    /** getDeliveredCoupons broadcasts the delivered coupons; deleteCoupon takes one off. */
    @Test
    public void deliveredCouponsAreListedUntilDeleted() throws Exception {
        start();
        approach();
        host.waitFor(() -> coupons().size() == 1);

        host.manager.getDeliveredCoupons();
        host.waitFor(() -> delivered().size() == 1);
        List<Coupon> list = delivered().get(0).getParcelableArrayListExtra(WelbeZoApplication.EXTRA_COUPONS);
        assertEquals(1, list.size());
        assertEquals(31, list.get(0).couponId);

        host.manager.deleteCoupon(31, 11);
        host.manager.getDeliveredCoupons();
        host.waitFor(() -> delivered().size() == 2);
        assertTrue(delivered().get(1).getParcelableArrayListExtra(WelbeZoApplication.EXTRA_COUPONS).isEmpty());
    }

    /** markAsOpened and markAsTapped reach the cloud, with no beacon nearby and with one. */
    @Test
    public void couponEventsReachTheCloudWithAndWithoutABeaconNearby() throws Exception {
        start();
        host.manager.markAsOpened(31);
        host.waitFor(() -> metrics("opened").size() == 1);
        assertEquals(31, metrics("opened").get(0).get("couponid").getAsInt());
        assertFalse(metrics("opened").get(0).has("uuid"));

        host.feed(SdkHost.iBeacon(SdkHost.UUID, 100, 1, -59), NEAR, ADDRESS);
        host.waitFor(() -> !host.broadcasts(WelbeZoApplication.BEACON_TYPE).isEmpty());
        host.manager.markAsTapped(31);
        host.waitFor(() -> metrics("tapped").size() == 1);
        JsonObject tapped = metrics("tapped").get(0);
        assertEquals(31, tapped.get("couponid").getAsInt());
        assertEquals(SdkHost.UUID, tapped.get("uuid").getAsString());
        assertEquals(100, tapped.get("major").getAsInt());
        assertEquals(1, tapped.get("minor").getAsInt());
    }

    /** getTags reaches the app's ContentReceiver listener; setTagsFilterForCoupons changes which tags filter. */
    @Test
    public void tagsReachTheAppAndFiltersChange() throws Exception {
        List<List<Tag>> received = new ArrayList<>();
        ContentReceiver receiver = new ContentReceiver();
        receiver.setOnyxTagsListener(tags -> received.add(new ArrayList<>(tags)));
        host.app.registerReceiver(receiver, new IntentFilter(host.app.getPackageName() + ".content"));
        start();

        host.manager.getTags();
        host.waitFor(() -> received.size() == 1);
        assertEquals(Arrays.asList("entrance", "exit"), names(received.get(0), false));
        assertTrue(names(received.get(0), true).isEmpty());

        host.manager.setTagsFilterForCoupons(new ArrayList<>(Arrays.asList(SdkHost.tag(4, "exit"))));
        host.manager.getTags();
        host.waitFor(() -> received.size() == 2);
        assertEquals(Arrays.asList("exit"), names(received.get(1), true));

        host.manager.setTagsFilterForCoupons(new ArrayList<>(Arrays.asList(SdkHost.tag(3, "entrance"))));
        host.manager.getTags();
        host.waitFor(() -> received.size() == 3);
        assertEquals(Arrays.asList("entrance"), names(received.get(2), true));
    }

    /** A text coupon shows its message and is reported opened. */
    @Test
    public void textCouponShowsItsMessageAndIsReportedOpened() throws Exception {
        start();
        Coupon coupon = coupon(31, "Hello");
        coupon.type = CouponDetailsActivity.TYPE_MESSAGE;
        coupon.message = "Ten percent off today";
        View content = details(coupon);
        assertEquals("Ten percent off today", ((TextView) content).getText().toString());
        host.waitFor(() -> metrics("opened").size() == 1);
        assertEquals(31, metrics("opened").get(0).get("couponid").getAsInt());
    }

    /** An image coupon shows the image read from its URL. */
    @Test
    public void imageCouponShowsItsImage() throws Exception {
        File png = File.createTempFile("coupon", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Coupon coupon = coupon(31, "Hello");
        coupon.type = CouponDetailsActivity.TYPE_IMAGE;
        coupon.image = png.toURI().toString();
        ImageView image = (ImageView) details(coupon);
        host.waitFor(() -> image.getDrawable() != null);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    /** A web coupon loads its URL in the WebView. */
    @Test
    public void webCouponLoadsItsUrl() throws Exception {
        Coupon coupon = coupon(31, "Hello");
        coupon.type = CouponDetailsActivity.TYPE_WEB;
        coupon.couponURL = "http://127.0.0.1/offer.html";
        WebView web = (WebView) details(coupon);
        assertEquals("http://127.0.0.1/offer.html", shadowOf(web).getLastLoadedUrl());
    }

    /** A coupon event that cannot reach the cloud is kept in the store, and no Realm instance is left open. */
    @Test
    public void couponEventKeptOfflineLeavesNoRealmOpen() throws Exception {
        host.signIn(server);
        server.setDown(true);
        int open = openRealms();
        host.manager.markAsOpened(31);
        host.waitFor(() -> !new RealmContentMetricsDao(host.app).fetchAllContentMetrics().isEmpty());
        assertEquals(open, openRealms());
    }

    /** Signs in, turns coupons and beacon broadcasts on and starts the scan. */
    private void start() throws Exception {
        host.signIn(server);
        host.manager.setCouponEnabled(true);
        host.manager.setAPIContentEnabled(true);
        host.startScan();
    }

    /** The account beacon ranged near, then immediate. */
    private void approach() throws Exception {
        proximity(NEAR, Beacon.PROXIMITY_NEAR);
        proximity(IMMEDIATE, Beacon.PROXIMITY_IMMEDIATE);
    }

    private void proximity(int rssi, int proximity) throws Exception {
        proximity(100, 1, ADDRESS, rssi, proximity);
    }

    /** Feeds the beacon of this major and minor at this address and waits until it is ranged at this proximity. */
    private void proximity(int major, int minor, String address, int rssi, int proximity) throws Exception {
        int before = host.broadcasts(WelbeZoApplication.BEACON_TYPE).size();
        host.feed(SdkHost.iBeacon(SdkHost.UUID, major, minor, -59), rssi, address);
        host.waitFor(() -> {
            List<Intent> ranged = host.broadcasts(WelbeZoApplication.BEACON_TYPE);
            if (ranged.size() > before)
                for (Object beacon : ranged.get(ranged.size() - 1).getParcelableArrayListExtra("extra_ibeacons"))
                    if (((IBeacon) beacon).getMajor() == major && ((IBeacon) beacon).getMinor() == minor)
                        return ((IBeacon) beacon).getProximity() == proximity;
            return false;
        });
    }

    /** Starts the details screen as the app does and returns its content view. */
    private View details(Coupon coupon) throws Exception {
        WelbeZoApplication.startCouponDetailActivity(host.app, coupon);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        CouponDetailsActivity activity = Robolectric.buildActivity(CouponDetailsActivity.class, intent).setup().get();
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The Realm instances that this thread holds open on the SDK's store (the stand-in counts getInstance calls). */
    private static int openRealms() {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("library.realm").build());
        int count = ReflectionHelpers.getField(realm, "count");
        realm.close();
        return count - 1;
    }

    private List<Intent> coupons() {
        return host.broadcasts(WelbeZoApplication.COUPON_TYPE);
    }

    private List<Intent> delivered() {
        return host.broadcasts(WelbeZoApplication.COUPONS_DELIVERED_TYPE);
    }

    /** The coupon metrics of one action that the cloud received. */
    private List<JsonObject> metrics(String action) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement body : server.received("/metrics")) {
            JsonObject metrics = body.getAsJsonObject().getAsJsonObject("couponMetrics");
            if (metrics != null && action.equals(metrics.get("couponaction").getAsString()))
                found.add(metrics);
        }
        return found;
    }

    private static List<String> names(List<Tag> tags, boolean filtersOnly) {
        List<String> names = new ArrayList<>();
        for (Tag tag : tags)
            if (!filtersOnly || tag.isFilter)
                names.add(tag.name);
        return names;
    }

    private static Campaign campaign(int id) {
        Campaign campaign = new Campaign();
        campaign.id = id;
        campaign.enabled = true;
        campaign.name = "Campaign " + id;
        campaign.start_time = "2020-01-01T00:00:00";
        campaign.end_time = "2099-12-31T23:59:59";
        return campaign;
    }

    private static Coupon coupon(long id, String name) {
        Coupon coupon = new Coupon();
        coupon.couponId = id;
        coupon.name = name;
        coupon.expires = "2099-12-31T23:59:59+0000";
        return coupon;
    }

    private static Trigger trigger(int id, long couponId, int entity, int type) {
        Trigger trigger = new Trigger();
        trigger.setId(id);
        trigger.setCampaignId(21);
        trigger.setCouponId(couponId);
        trigger.setTriggerEntity(entity);
        trigger.setTriggerType(type);
        return trigger;
    }

    private static Timeframe timeframe(int id, String start, String end) {
        Timeframe timeframe = new Timeframe();
        timeframe.id = id;
        timeframe.startTime = start;
        timeframe.endTime = end;
        timeframe.days = "all";
        return timeframe;
    }
}

/*
 * Drives MainActivity under Robolectric through launch, sync, location, Bluetooth start-up and
 * ranging, then checks the screen, the Sugar tables and the SDK service intents. Most tests begin
 * with startSynced, which serves three beacons and five messages from a local SyncServer and waits
 * until both tables are full. range then broadcasts a sighting shaped like the SDK's, and
 * shownMessage and buzzes read the outcome. The main looper runs only when idled, so each step
 * that posts work idles it, and waitFor polls it until a condition holds. setUp and tearDown reset
 * static and SDK state so that tests do not affect one another.
 */
package app.com.tandemaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.com.tandemaccess.Models.Beacon;
import app.com.tandemaccess.Models.Message;

import com.orm.SugarContext;
import com.syvibex.IBeacon;
import com.welbezo.SdkHost;
import com.welbezo.WelbeZoApplication;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.service.core.commands.CommandConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.SyncServer;
import server.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same proximity UUID is used by the saved Beacon rows, the rows the sync serves and the
     * IBeacons that range advertises, so all three match.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private MyApplication app;
    private SyncServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The installer grants the manifest's Bluetooth permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        // These are static, so they can outlive an activity; clearing them makes each test's
        // MainActivity start without one left from an earlier test.
        MainActivity.contentReceiver = null;
        MainActivity.onyxManager = null;
        SdkHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that went through startSynced have a server to stop; in the others it stays
        // null.
        if (server != null)
            server.stop();
        // Ends the Sugar ORM context so that the next test starts its own.
        SugarContext.terminate();
        SdkHost.reset();
    }

    /** The app starts from its manifest with its bar, layout and the spinner for empty tables. */
    @Test
    public void startsWithCustomBarAndSpinnerWhileTablesAreEmpty() {
        // create, start and resume run the whole launch, so the bar and the spinner are checked in
        // their resumed state.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        assertTrue(activity.getApplication() instanceof MyApplication);
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals(activity.getString(R.string.app_name), ((TextView) bar.findViewById(R.id.mytext)).getText().toString());
        assertEquals("Refresh", ((TextView) bar.findViewById(R.id.bRefresh)).getText().toString());
        assertTrue(bar.findViewById(R.id.beaconStatus) instanceof Switch);
        // Nothing is synced here, so both tables stay empty and the spinner must still be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingProgressBar).getVisibility());
    }

    /** The addBeacon button opens MyBeacons, which lists the stored beacons' nicknames. */
    @Test
    public void myBeaconsListsStoredNicknames() {
        // The activity is created before the Beacon rows are saved, so the application is already
        // running when Sugar writes them.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        new Beacon(1, 45.0, 21.0, "Entrance", "Hall", 1, 100, UUID, new Date(), 1, new Date()).save();
        new Beacon(2, 45.0, 21.0, "Platform", "Hall", 2, 100, UUID, new Date(), 2, new Date()).save();

        activity.findViewById(R.id.addBeacon).performClick();
        // Robolectric records the intent instead of launching it, so the test builds MyBeacons
        // itself from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyBeacons.class.getName(), started.getComponent().getClassName());

        // setup runs create, start, post-create, resume and visible, so the list's adapter is
        // filled before it is read.
        MyBeacons myBeacons = Robolectric.buildActivity(MyBeacons.class, started).setup().get();
        ListView list = (ListView) myBeacons.findViewById(R.id.myBeaconsList);
        List<Object> nicknames = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            nicknames.add(list.getAdapter().getItem(i));
        assertEquals(2, nicknames.size());
        // Both nicknames must appear, in any order; the size check above rules out extra or
        // duplicate rows.
        assertTrue(nicknames.contains("Entrance") && nicknames.contains("Platform"));
    }

    /** With location granted, a fix is published to MyApplication and its observers; none after the screen is destroyed. */
    @Test
    public void locationFixReachesApplicationAndObservers() {
        // The permission is granted before the screen is built, so the check made during launch
        // already passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Object> observed = new ArrayList<>();
        // The observer records every fix it is handed, so the list's size counts notifications.
        app.getLocationObservable().addObserver((o, fix) -> observed.add(fix));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create().start().resume();

        simulateFix(45.75);
        assertEquals(45.75, app.location.getLatitude(), 1e-9);
        assertEquals(1, observed.size());
        // assertSame requires observers to get the very Location object stored in app.location.
        assertSame(app.location, observed.get(0));

        // After destroy, fixes must no longer be applied: the fix at 46.75 leaves the stored
        // latitude at 45.75.
        screen.pause().stop().destroy();
        simulateFix(46.75);
        assertEquals(45.75, app.location.getLatitude(), 1e-9);
    }

    /**
     * Hands a GPS fix at the given latitude to the shadow LocationManager's listeners, then idles
     * the main looper so the callbacks that were posted run before the caller checks.
     */
    private void simulateFix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(21.21);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bluetooth is checked (enable request) and the SDK is started with its settings. */
    @Test
    public void bluetoothCheckThenSdkStart() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        Map<Integer, Intent> sdk = new HashMap<>();
        // getNextStartedService removes each intent it returns, so this loop drains the queue.
        // Intents are keyed by extra_action, and a later intent with the same action replaces the
        // earlier one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            sdk.put(i.getIntExtra("extra_action", -1), i);
        // Each default is the opposite of the expected value, so a missing extra fails instead of
        // passing by default.
        assertEquals(false, sdk.get(CommandConstants.COUPONS_FLAG).getBooleanExtra(WelbeZoApplication.COUPONS_FLAG_STATUS, true));
        assertEquals(true, sdk.get(CommandConstants.BEACONS_FLAG).getBooleanExtra(WelbeZoApplication.BEACONS_FLAG_STATUS, false));
        assertEquals("YOUR_CLIENT_ID", ((AuthData) sdk.get(CommandConstants.SET_AUTH_DATA).getSerializableExtra(WelbeZoApplication.AUTH_DATA)).getClientId());
        // Only the presence of a START_SCAN intent is checked, not its extras.
        assertTrue(sdk.containsKey(CommandConstants.START_SCAN));
    }

    /** The sync stores the server's beacons and messages; the spinner hides after it. */
    @Test
    public void syncStoresBeaconsAndMessages() throws Exception {
        startSynced();

        // These counts match what startSynced serves: three beacon rows and five message rows.
        assertEquals(3, Beacon.count(Beacon.class));
        assertEquals(5, Message.count(Message.class));
        assertEquals("Platform", Beacon.find(Beacon.class, "id_beacon = ?", "2").get(0).getNickname());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingProgressBar).getVisibility());

        // A second sync replaces rows by server id.
        server.getData().beacons.get(1).put("nickname", "Platform 2");
        // A second launch of the activity is expected to run another sync against the same server.
        Robolectric.buildActivity(MainActivity.class).create().start().resume();
        waitFor(() -> Beacon.find(Beacon.class, "id_beacon = ?", "2").get(0).getNickname().equals("Platform 2"));
        // Still three beacons after the rename, so the second sync updated the row of id 2 instead
        // of adding one.
        assertEquals(3, Beacon.count(Beacon.class));
    }

    /** A ranged beacon at proximity 1 shows its message and is buzzed once; routes by order. */
    @Test
    public void rangedBeaconShowsItsMessageByRoute() throws Exception {
        startSynced();

        // The first sighting of minor 1 shows Welcome, the immediate message served for beacon 1.
        range(1);
        assertEquals("Welcome", shownMessage());
        range(1);
        // Repeating the same sighting adds no buzz: one BEACON_BUZZ intent so far.
        assertEquals(1, buzzes());

        // Going from order 1 to order 2 picks beacon 2's tur message, and coming back to order 1
        // picks beacon 1's retur message.
        range(2);
        assertEquals("Platform going", shownMessage());
        range(1);
        assertEquals("Entrance leaving", shownMessage());
        range(2);
        range(3);
        assertEquals("Exit here", shownMessage());
        // Six sightings and five buzzes: every sighting except the immediate repeat of minor 1 led
        // to one buzz request.
        assertEquals(5, buzzes());
    }

    /** The info switch shows only "locatie" messages; Refresh lets a beacon show again. */
    @Test
    public void infoSwitchAndRefresh() throws Exception {
        startSynced();
        View bar = activity.getSupportActionBar().getCustomView();
        ((Switch) bar.findViewById(R.id.beaconStatus)).setChecked(true);

        // With the switch on, visiting order 1 and then order 2 leaves beacon 2's locatie message
        // shown, not its tur one.
        range(1);
        range(2);
        assertEquals("Platform here", shownMessage());

        // Refresh clears the shown text and lets beacon 2 be shown and buzzed again on its next
        // sighting.
        bar.findViewById(R.id.bRefresh).performClick();
        assertEquals("", shownMessage());
        range(2);
        assertEquals("Platform here", shownMessage());
        // Three buzzes: minor 1, minor 2, and minor 2 again after Refresh.
        assertEquals(3, buzzes());
    }

    /** Ranging through the app: an advertisement of a stored beacon at immediate range shows its message. */
    @Test
    public void advertisedBeaconShowsItsMessage() throws Exception {
        CloudServer cloud = new CloudServer(0);
        cloud.start();
        try {
            // The SDK host points its manager at the local cloud server and binds the scanner
            // before the app syncs, so the advertisement fed below goes through scanning.
            SdkHost host = new SdkHost();
            host.manager.setAPIEndpoint(cloud.getUrl());
            host.bindScanner();
            startSynced();
            // Feeding the advertisement before a BLE scan callback is registered would reach no
            // scanner.
            host.waitFor(() -> !shadowOf(host.adapter).getLeScanCallbacks().isEmpty());

            // Minor 1 under major 100 is the Entrance row served by startSynced, whose immediate
            // message is Welcome.
            host.feed(SdkHost.iBeacon(UUID, 100, 1, -59), -50, "AA:BB:CC:DD:EE:FF");
            host.waitFor(() -> shownMessage().equals("Welcome"));
        } finally {
            // The cloud server is stopped even when the wait fails.
            cloud.stop();
        }
    }

    /**
     * Serves beacons ordered 1 to 3 and five messages. Beacon 1 has an immediate locatie message
     * and a near retur one, beacon 2 an immediate tur message and a near locatie one, and beacon 3
     * an immediate locatie one.
     */
    private void startSynced() throws Exception {
        SyncServer.Data data = new SyncServer.Data();
        // The server's key comes from the app's own app_key resource, so both sides hold the same
        // value.
        data.key = app.getString(R.string.app_key);
        data.beacons.add(row("id", "1", "nickname", "Entrance", "minor", "1", "order", "1"));
        data.beacons.add(row("id", "2", "nickname", "Platform", "minor", "2", "order", "2"));
        data.beacons.add(row("id", "3", "nickname", "Exit", "minor", "3", "order", "3"));
        data.messages.add(row("id", "1", "beacon_id", "1", "message", "Welcome", "proximity", "immediate", "route", "locatie"));
        data.messages.add(row("id", "2", "beacon_id", "1", "message", "Entrance leaving", "proximity", "near", "route", "retur"));
        data.messages.add(row("id", "3", "beacon_id", "2", "message", "Platform going", "proximity", "immediate", "route", "tur"));
        data.messages.add(row("id", "4", "beacon_id", "2", "message", "Platform here", "proximity", "near", "route", "locatie"));
        data.messages.add(row("id", "5", "beacon_id", "3", "message", "Exit here", "proximity", "immediate", "route", "locatie"));
        // Port 18080, the same port Start uses for this server.
        server = new SyncServer(18080, data);
        server.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // Fails if both tables do not hold every served row within the wait.
        waitFor(() -> Message.count(Message.class) == 5 && Beacon.count(Beacon.class) == 3);
    }

    /**
     * Builds one served row. Every column first gets a default (major 100, the shared UUID, moment
     * 0, the rest empty), then the given key/value pairs override them. For example, row("id",
     * "1", "minor", "1") gives id 1, minor 1 and major 100. Fields must come in pairs; an odd
     * count throws ArrayIndexOutOfBoundsException at fields[i + 1].
     */
    private static Map<String, String> row(String... fields) {
        Map<String, String> row = new HashMap<>();
        for (String field : new String[]{"latitude", "longitude", "address", "major", "uuid", "moment", "type"})
            row.put(field, field.equals("major") ? "100" : field.equals("uuid") ? UUID : field.equals("moment") ? "0" : "");
        row.put("registerDate", "2026-01-10 09:00:00");
        row.put("updated", "2026-01-10 09:00:00");
        for (int i = 0; i < fields.length; i += 2)
            row.put(fields[i], fields[i + 1]);
        return row;
    }

    /**
     * First runs three seconds of scheduled looper time so that delayed posts fire. It then polls
     * every 20 ms of wall time for up to 20 s, idling the looper each turn so callbacks posted by
     * background threads run. The final assert fails the test if the condition never held.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Sends the SDK's ranging broadcast with one beacon of the account at immediate range. */
    private void range(int minor) {
        // The minor picks the served beacon; major 100 and the UUID match every served row.
        IBeacon beacon = new IBeacon(UUID, 100, minor);
        beacon.setRssi(-45);
        ArrayList<IBeacon> beacons = new ArrayList<>();
        beacons.add(beacon);
        Intent intent = new Intent(app.getPackageName() + ".content");
        intent.putExtra(WelbeZoApplication.PAYLOAD_TYPE, WelbeZoApplication.BEACON_TYPE);
        intent.putParcelableArrayListExtra(WelbeZoApplication.EXTRA_BEACONS, beacons);
        app.sendBroadcast(intent);
        // Idling runs the receiver on the main looper before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownMessage() {
        return ((TextView) activity.findViewById(R.id.tBeaconMessage)).getText().toString();
    }

    /**
     * Kept across calls because getNextStartedService removes each intent it reads; JUnit makes a
     * new instance for each test, so the count starts at zero.
     */
    private int buzzes = 0;

    /** The buzz requests to the SDK so far. */
    private int buzzes() {
        // Drains every service intent started since the last call and counts only the BEACON_BUZZ
        // ones; other commands are discarded.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getIntExtra("extra_action", -1) == CommandConstants.BEACON_BUZZ)
                buzzes++;
        return buzzes;
    }
}

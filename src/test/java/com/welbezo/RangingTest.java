package com.welbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.syvibex.Beacon;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;
import com.syvibex.client.IBeaconApplication;
import com.syvibex.client.IBeaconManager;
import com.syvibex.service.BeaconScannerService;
import com.syvibex.utils.IBeaconUtils;
import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.db.dao.RealmUUIDDao;
import com.welbezo.db.model.REddystoneNamespace;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.account.EddystoneNamespace;
import com.welbezo.rest.model.account.IBeaconUUID;
import com.welbezo.service.SyviBex;
import com.welbezo.service.account.UUIDOperations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RangingTest {

    private static final String[] SINGLETONS = {"com.welbezo.WelbeZoManagerDebug", "com.welbezo.service.WelbeZoManagerImpl",
            "com.welbezo.service.core.ServiceDependencyInit", "com.welbezo.rest.WelbeZoApiManager",
            "com.welbezo.service.account.AccountOperations", "com.welbezo.service.analytics.AnalyticsManager",
            "com.welbezo.service.content.ContentDeliverMechanism", "com.welbezo.service.content.ContentManager",
            "com.welbezo.service.location.LocationManager", "com.welbezo.service.logging.LogsManager",
            "com.welbezo.service.monitoring.RegionsMonitor", "com.welbezo.service.receivers.NetworkStateReceiver",
            "com.welbezo.service.bluetooth.BleStackHealth", "com.syvibex.client.impl.IBeaconManagerImpl"};
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    private static final String OTHER_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    private static final String NAMESPACE = "edd1ebeac04e5defa017";
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";

    private Application app;
    private BluetoothAdapter adapter;
    private CloudServer server;
    private WelbeZoManager manager;
    private ServiceController<SyviBex> service;
    private ServiceController<BeaconScannerService> scanner;
    private int startId;
    private final List<Intent> content = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        scanner = Robolectric.buildService(BeaconScannerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconScannerService.class),
                scanner.create().get().onBind(null));
        server = new CloudServer(0);
        server.addClient("client-1", "secret-1");
        IBeaconUUID uuid = new IBeaconUUID();
        uuid.id = 1;
        uuid.identifier = UUID;
        server.put(uuid);
        WelbeZo beacon = new WelbeZo();
        beacon.id = 11;
        beacon.name = "Entrance";
        beacon.uuid = UUID;
        beacon.major = 100;
        beacon.minor = 1;
        beacon.tagIds = new ArrayList<>();
        server.put(beacon);
        EddystoneNamespace namespace = new EddystoneNamespace(new REddystoneNamespace());
        namespace.id = 2;
        namespace.identifier = NAMESPACE;
        server.put(namespace);
        server.start();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("beacon_type".equals(intent.getStringExtra("tags_type")))
                    content.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".content"));
        manager = WelbeZoApplication.getWelbeZoManager(app);
        manager.setAPIEndpoint(server.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        for (String name : SINGLETONS) {
            Field instance = Class.forName(name).getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field stores = Class.forName("io.realm.RealmStore").getDeclaredField("STORES");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
    }

    /** S1, S2: an account beacon ranged in its UUID's region is broadcast with its identity and proximity. */
    @Test
    public void rangedAccountBeaconIsBroadcast() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 1);
        manager.startScan();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        feed(iBeacon(UUID, 100, 1, -59), -50, ADDRESS);
        waitFor(() -> !content.isEmpty());
        List<IBeacon> beacons = content.get(0).getParcelableArrayListExtra("extra_ibeacons");
        assertEquals(UUID, beacons.get(0).getProximityUuid());
        assertEquals(100, beacons.get(0).getMajor());
        assertEquals(1, beacons.get(0).getMinor());
        assertEquals(Beacon.PROXIMITY_IMMEDIATE, beacons.get(0).getProximity());
    }

    /** S1: with no UUID stored, the all-UUIDs region ranges a beacon of any UUID. */
    @Test
    public void withNoStoredUuidTheAllUuidsRegionRangesAnyBeacon() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.startScan();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        feed(iBeacon(OTHER_UUID, 7, 8, -59), -65, ADDRESS);
        waitFor(() -> !content.isEmpty());
        IBeacon beacon = (IBeacon) content.get(0).getParcelableArrayListExtra("extra_ibeacons").get(0);
        assertEquals(OTHER_UUID, beacon.getProximityUuid());
        assertEquals(7, beacon.getMajor());
        assertEquals(8, beacon.getMinor());
        assertEquals(Beacon.PROXIMITY_NEAR, beacon.getProximity());
    }

    /** S1: an Eddystone UID frame of a stored namespace is broadcast as an Eddystone. */
    @Test
    public void eddystoneOfStoredNamespaceIsBroadcast() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        waitFor(() -> !new RealmUUIDDao(app).fetchEddystoneNamespaces().isEmpty() && !new RealmBeaconDao(app).fetchAllBeacons().isEmpty());
        manager.startScan();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        feed(eddystoneUid(NAMESPACE, "0000000000a1", -20), -60, ADDRESS);
        waitFor(() -> !content.isEmpty());
        Eddystone eddystone = (Eddystone) content.get(0).getParcelableArrayListExtra("extra_ibeacons").get(0);
        assertEquals(NAMESPACE, eddystone.getNamespaceId());
        assertEquals("0000000000a1", eddystone.getInstanceId());
    }

    /** S2: with the beacons flag off, a ranged account beacon goes through the flows but is not broadcast. */
    @Test
    public void beaconsFlagOffBroadcastsNothing() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 1);
        manager.startScan();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        manager.setAPIContentEnabled(false);
        deliver();
        feed(iBeacon(UUID, 100, 1, -59), -50, ADDRESS);
        waitFor(() -> service.get().getBeaconMap().get("1001" + UUID).getIBeacon() != null);
        idle(1500);
        assertTrue(content.isEmpty());
    }

    /** S1: after stopScan the radio scan ends, the regions are gone and no further list is broadcast. */
    @Test
    public void stopScanEndsBroadcasts() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.startScan();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        List<BluetoothAdapter.LeScanCallback> callbacks = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        feed(iBeacon(UUID, 100, 1, -59), -50, ADDRESS);
        waitFor(() -> !content.isEmpty());

        manager.stopScan();
        waitFor(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(IBeaconApplication.getIBeaconManager(app).getRangedRegions().isEmpty());
        content.clear();
        for (BluetoothAdapter.LeScanCallback callback : callbacks)
            callback.onLeScan(ShadowBluetoothDevice.newInstance(ADDRESS), -50, iBeacon(UUID, 100, 1, -59));
        idle(2500);
        assertTrue(content.isEmpty());
    }

    /** S3: foreground and background mode switch the scanner's periods; the background pause is the one set. */
    @Test
    public void foregroundAndBackgroundSwitchTheScannerPeriods() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setForegroundMode(true);
        assertTrue(manager.isInForeground());
        waitFor(() -> scanner.get().getClients().containsKey(app.getPackageName()));
        assertEquals(1000L, (long) ReflectionHelpers.getField(scanner.get(), "mScanPeriod"));
        assertEquals(0L, (long) ReflectionHelpers.getField(scanner.get(), "mBetweenScanPeriod"));

        manager.setBackgroundBetweenScanPeriod(1500);
        manager.setForegroundMode(false);
        assertFalse(manager.isInForeground());
        waitFor(() -> (long) ReflectionHelpers.getField(scanner.get(), "mBetweenScanPeriod") == 1500L);
        assertEquals(2000L, (long) ReflectionHelpers.getField(scanner.get(), "mScanPeriod"));
        assertFalse(scanner.get().getClients().get(app.getPackageName()).getValue());

        manager.setForegroundMode(true);
        assertTrue(manager.isInForeground());
        waitFor(() -> (long) ReflectionHelpers.getField(scanner.get(), "mScanPeriod") == 1000L);
        assertEquals(0L, (long) ReflectionHelpers.getField(scanner.get(), "mBetweenScanPeriod"));
        assertTrue(scanner.get().getClients().get(app.getPackageName()).getValue());
    }

    /** S16: Bluetooth turning off unregisters the regions; turning on registers them again. */
    @Test
    public void bluetoothOffUnregistersAndOnRegistersAgain() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.startScan();
        IBeaconManager scannerClient = IBeaconApplication.getIBeaconManager(app);
        waitFor(() -> !scannerClient.getRangedRegions().isEmpty());

        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        waitFor(() -> scannerClient.getRangedRegions().isEmpty());

        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> !scannerClient.getRangedRegions().isEmpty());
        assertEquals(UUIDOperations.ALL_UUIDS, scannerClient.getRangedRegions().get(0).getProximityUuid());
    }

    /** S16: a network becoming connected re-initialises the SDK, which fetches the account again. */
    @Test
    public void networkConnectedReinitialises() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 1);
        int fetches = server.received("/account").size();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
        waitFor(() -> server.received("/account").size() > fetches);
        assertTrue(service.get().isNetworkConnected());
    }

    /** S16: many account beacons with the invalid RSSI in a short time broadcast the invalid-RSSI event. */
    @Test
    public void manyInvalidRssiBeaconsBroadcastTheScanEvent() throws Exception {
        for (int i = 0; i < 16; i++)
            server.put(eddystoneBeacon(20 + i, String.format("0000000000%02x", i)));
        List<Intent> events = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".scan"));
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 17);
        manager.startScan();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (int i = 0; i < 16; i++)
            feed(eddystoneUid(NAMESPACE, String.format("0000000000%02x", i), -20), IBeaconUtils.LOLLIPOP_INVALID_RSSI,
                    String.format("AA:BB:CC:DD:EE:%02X", i));
        waitFor(() -> !events.isEmpty());
        assertEquals("invalid_rssi", events.get(0).getStringExtra("scan_event"));
    }

    private static WelbeZo eddystoneBeacon(int id, String instance) {
        WelbeZo beacon = new WelbeZo();
        beacon.id = id;
        beacon.name = "Eddystone " + instance;
        beacon.namespaceId = NAMESPACE;
        beacon.instanceId = instance;
        beacon.tagIds = new ArrayList<>();
        return beacon;
    }

    private static AuthData auth() {
        AuthData auth = new AuthData();
        auth.setAuthenticationMode(AuthenticationMode.CLIENT_SECRET_BASED);
        auth.setClientId("client-1");
        auth.setSecret("secret-1");
        return auth;
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with uuid, major, minor, tx power. */
    private static byte[] iBeacon(String uuid, int major, int minor, int txPower) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++)
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) txPower;
        return record;
    }

    /** An Eddystone UID frame: flags, the 0xFEAA service list and service data with tx power, namespace, instance. */
    private static byte[] eddystoneUid(String namespace, String instance, int txPower) {
        byte[] record = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xaa, (byte) 0xfe, 0x17, 0x16, (byte) 0xaa, (byte) 0xfe, 0x00};
        System.arraycopy(head, 0, record, 0, head.length);
        record[12] = (byte) txPower;
        String hex = namespace + instance;
        for (int i = 0; i < 16; i++)
            record[13 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return record;
    }

    /** Hands an advertisement to the LE scan callbacks registered on the adapter, as the radio does. */
    private void feed(byte[] record, int rssi, String address) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            callback.onLeScan(ShadowBluetoothDevice.newInstance(address), rssi, record);
    }

    /** Delivers the started service intents: SyviBex's to its one service, the scanner's to the scanner. */
    private void deliver() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (SyviBex.class.getName().equals(name)) {
                if (service == null)
                    service = Robolectric.buildService(SyviBex.class, intent).create();
                service.withIntent(intent).startCommand(0, ++startId);
            } else if (BeaconScannerService.class.getName().equals(name)) {
                scanner.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    private void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            Thread.sleep(20);
        }
    }
}

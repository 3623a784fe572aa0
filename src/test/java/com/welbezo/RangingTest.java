package com.welbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IMessenger;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.syvibex.Beacon;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;
import com.syvibex.Region;
import com.syvibex.client.IBeaconApplication;
import com.syvibex.client.IBeaconManager;
import com.syvibex.provider.IBeaconContract;
import com.syvibex.service.BeaconScannerService;
import com.syvibex.utils.IBeaconUtils;
import com.syvibex.utils.ServiceUtils;
import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.db.dao.RealmUUIDDao;
import com.welbezo.db.model.REddystoneNamespace;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.rest.model.account.EddystoneNamespace;
import com.welbezo.service.SyviBex;
import com.welbezo.service.account.UUIDOperations;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.cloud.CloudServer;

/**
 * Ranging and scanner modes, the Bluetooth and network state reactions and the BLE stack health
 * event: ranging from WelbeZoApplication's manager through the SyviBex service, com.syvibex's
 * scanner client, its regions provider and its scanner service, with the account from the cloud
 * API stand-in. The shadow Bluetooth adapter plays the radio: the tests hand raw advertisements to
 * the LE scan callback that the scanner registered. The scanner's binder is given to
 * bindService; the started intents are delivered to the services the manifest declares, and the
 * main looper is idled while the scanner's cycles and the server run.
 */
@RunWith(RobolectricTestRunner.class)
public class RangingTest {

    private static final String UUID = SdkHost.UUID;
    private static final String OTHER_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    private static final String NAMESPACE = "edd1ebeac04e5defa017";
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    /** Another app on the device whose scanner client uses this app's scanner. */
    private static final String OTHER_APP = "com.example.other";

    private SdkHost host;
    private Application app;
    private WelbeZoManager manager;
    private BluetoothAdapter adapter;
    private CloudServer server;
    private ServiceController<BeaconScannerService> scanner;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        host = new SdkHost();
        app = host.app;
        manager = host.manager;
        host.bindScanner();
        adapter = host.adapter;
        scanner = host.scanner;
        server = new CloudServer(0);
        server.addClient("client-1", "secret-1");
        server.put(SdkHost.uuid());
        server.put(SdkHost.beacon(11, 1, "Entrance"));
        EddystoneNamespace namespace = new EddystoneNamespace(new REddystoneNamespace());
        namespace.id = 2;
        namespace.identifier = NAMESPACE;
        server.put(namespace);
        server.start();
        manager.setAPIEndpoint(server.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        SdkHost.reset();
    }

    /**
     * An account beacon ranged in its UUID's region is broadcast with its identity and
     * proximity, also when it names a tag that is not stored.
     */
    @Test
    public void rangedAccountBeaconIsBroadcast() throws Exception {
        server.put(SdkHost.beacon(11, 1, "Entrance", 9));
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 1);
        host.startScan();
        host.feed(SdkHost.iBeacon(UUID, 100, 1, -59), -50, ADDRESS);
        host.waitFor(() -> !beacons().isEmpty());
        List<IBeacon> beacons = beacons().get(0).getParcelableArrayListExtra("extra_ibeacons");
        assertEquals(UUID, beacons.get(0).getProximityUuid());
        assertEquals(100, beacons.get(0).getMajor());
        assertEquals(1, beacons.get(0).getMinor());
        assertEquals(Beacon.PROXIMITY_IMMEDIATE, beacons.get(0).getProximity());
        // The regions monitor, which looks the beacon's tags up, leaves the store closed.
        Realm store = Realm.getInstance(new RealmConfiguration.Builder().name("library.realm").build());
        store.close();
        assertTrue(store.isClosed());
    }

    /** With no UUID stored, the all-UUIDs region ranges a beacon of any UUID. */
    @Test
    public void withNoStoredUuidTheAllUuidsRegionRangesAnyBeacon() throws Exception {
        manager.setAPIContentEnabled(true);
        host.startScan();
        host.feed(SdkHost.iBeacon(OTHER_UUID, 7, 8, -59), -65, ADDRESS);
        host.waitFor(() -> !beacons().isEmpty());
        IBeacon beacon = (IBeacon) beacons().get(0).getParcelableArrayListExtra("extra_ibeacons").get(0);
        assertEquals(OTHER_UUID, beacon.getProximityUuid());
        assertEquals(7, beacon.getMajor());
        assertEquals(8, beacon.getMinor());
        assertEquals(Beacon.PROXIMITY_NEAR, beacon.getProximity());
    }

    /** An Eddystone UID frame of a stored namespace is broadcast as an Eddystone. */
    @Test
    public void eddystoneOfStoredNamespaceIsBroadcast() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        host.waitFor(() -> !new RealmUUIDDao(app).fetchEddystoneNamespaces().isEmpty() && !new RealmBeaconDao(app).fetchAllBeacons().isEmpty());
        host.startScan();
        host.feed(SdkHost.eddystoneUid(NAMESPACE, "0000000000a1", -20), -60, ADDRESS);
        host.waitFor(() -> !beacons().isEmpty());
        Eddystone eddystone = (Eddystone) beacons().get(0).getParcelableArrayListExtra("extra_ibeacons").get(0);
        assertEquals(NAMESPACE, eddystone.getNamespaceId());
        assertEquals("0000000000a1", eddystone.getInstanceId());
    }

    /** With the beacons flag off, a ranged account beacon goes through the flows but is not broadcast. */
    @Test
    public void beaconsFlagOffBroadcastsNothing() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 1);
        host.startScan();
        manager.setAPIContentEnabled(false);
        host.deliver();
        host.feed(SdkHost.iBeacon(UUID, 100, 1, -59), -50, ADDRESS);
        host.waitFor(() -> host.service.get().getBeaconMap().get("100:1:" + UUID).getIBeacon() != null);
        host.idle(1000);
        assertTrue(beacons().isEmpty());
    }

    /** After stopScan the radio scan ends, the regions are gone and no further list is broadcast. */
    @Test
    public void stopScanEndsBroadcasts() throws Exception {
        manager.setAPIContentEnabled(true);
        host.startScan();
        List<BluetoothAdapter.LeScanCallback> callbacks = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        host.feed(SdkHost.iBeacon(UUID, 100, 1, -59), -50, ADDRESS);
        host.waitFor(() -> !beacons().isEmpty());

        manager.stopScan();
        host.waitFor(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(IBeaconApplication.getIBeaconManager(app).getRangedRegions().isEmpty());
        host.broadcasts.clear();
        for (BluetoothAdapter.LeScanCallback callback : callbacks)
            callback.onLeScan(ShadowBluetoothDevice.newInstance(ADDRESS), -50, SdkHost.iBeacon(UUID, 100, 1, -59));
        host.idle(1500);
        assertTrue(beacons().isEmpty());
    }

    /** Foreground and background mode switch the scanner's periods; the background pause is the one set. */
    @Test
    public void foregroundAndBackgroundSwitchTheScannerPeriods() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setForegroundMode(true);
        assertTrue(manager.isInForeground());
        host.waitFor(() -> scanner.get().getClients().containsKey(app.getPackageName()));
        assertEquals(1000L, (long) ReflectionHelpers.getField(scanner.get(), "mScanPeriod"));
        assertEquals(0L, (long) ReflectionHelpers.getField(scanner.get(), "mBetweenScanPeriod"));

        manager.setBackgroundBetweenScanPeriod(1500);
        manager.setForegroundMode(false);
        assertFalse(manager.isInForeground());
        host.waitFor(() -> (long) ReflectionHelpers.getField(scanner.get(), "mBetweenScanPeriod") == 1500L);
        assertEquals(2000L, (long) ReflectionHelpers.getField(scanner.get(), "mScanPeriod"));
        assertFalse(scanner.get().getClients().get(app.getPackageName()).getValue());

        manager.setForegroundMode(true);
        assertTrue(manager.isInForeground());
        host.waitFor(() -> (long) ReflectionHelpers.getField(scanner.get(), "mScanPeriod") == 1000L);
        assertEquals(0L, (long) ReflectionHelpers.getField(scanner.get(), "mBetweenScanPeriod"));
        assertTrue(scanner.get().getClients().get(app.getPackageName()).getValue());
    }

    /** Bluetooth turning off unregisters the regions; turning on registers them again. */
    @Test
    public void bluetoothOffUnregistersAndOnRegistersAgain() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.startScan();
        IBeaconManager scannerClient = IBeaconApplication.getIBeaconManager(app);
        host.waitFor(() -> !scannerClient.getRangedRegions().isEmpty());

        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        host.waitFor(() -> scannerClient.getRangedRegions().isEmpty());

        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        host.waitFor(() -> !scannerClient.getRangedRegions().isEmpty());
        assertEquals(UUIDOperations.ALL_UUIDS, scannerClient.getRangedRegions().get(0).getProximityUuid());
    }

    /** A network becoming connected re-initialises the SDK, which fetches the account again. */
    @Test
    public void networkConnectedReinitialises() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 1);
        int fetches = server.received("/account").size();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
        host.waitFor(() -> server.received("/account").size() > fetches);
        assertTrue(host.service.get().isNetworkConnected());
    }

    /** A service created again after the first was destroyed takes the network state itself. */
    @Test
    public void serviceCreatedAgainReinitialisesOnNetwork() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 1);
        host.service.destroy();
        host.service = null;
        manager.setAPIContentEnabled(true);
        host.idle();
        int fetches = server.received("/account").size();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
        host.waitFor(() -> server.received("/account").size() > fetches);
        assertTrue(host.service.get().isNetworkConnected());
    }

    /** Many account beacons with the invalid RSSI in a short time broadcast the invalid-RSSI event. */
    @Test
    public void manyInvalidRssiBeaconsBroadcastTheScanEvent() throws Exception {
        for (int minor = 2; minor <= 16; minor++)
            server.put(SdkHost.beacon(10 + minor, minor, "Beacon " + minor));
        List<Intent> events = host.capture(app.getPackageName() + ".scan");
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 16);
        host.startScan();
        for (int minor = 1; minor <= 16; minor++)
            host.feed(SdkHost.iBeacon(UUID, 100, minor, -59), IBeaconUtils.LOLLIPOP_INVALID_RSSI, String.format("AA:BB:CC:DD:EE:%02X", minor));
        host.waitFor(() -> !events.isEmpty());
        assertEquals("invalid_rssi", events.get(0).getStringExtra("scan_event"));
    }

    /**
     * More than 15 empty ranging results in one wall-clock minute broadcast the empty-scans
     * event (at about two a second, a minute's turn costs at most one more such run).
     */
    @Test
    public void manyEmptyScansBroadcastTheScanEvent() throws Exception {
        List<Intent> events = host.capture(app.getPackageName() + ".scan");
        manager.setAPIContentEnabled(true);
        manager.setAuthData(auth());
        host.waitFor(() -> new RealmBeaconDao(app).fetchAllBeacons().size() == 1);
        host.startScan();
        host.waitFor(() -> !events.isEmpty(), 40000);
        assertEquals("empty_scans", events.get(0).getStringExtra("scan_event"));
    }

    /** A namespace region ranged under its own unique id is reported and stopped under that id. */
    @Test
    public void namespaceRegionKeepsItsUniqueId() throws Exception {
        IBeaconManager scannerClient = IBeaconApplication.getIBeaconManager(app);
        List<Region> ranged = new ArrayList<>();
        scannerClient.addRangeListener(app, (beacons, region) -> ranged.add(region));
        scannerClient.startRangingBeaconsInRegion(new Region("entrance", NAMESPACE, null));
        scannerClient.bind(app, false);
        host.waitFor(() -> !ranged.isEmpty());
        assertEquals("entrance", ranged.get(0).getUniqueId());
        scannerClient.stopRangingBeaconsInRegion(scannerClient.getRangedRegions().get(0));
        assertTrue(scannerClient.getRangedRegions().isEmpty());
    }

    /** When the scanner's process dies and its service starts again, the client registers with the new one. */
    @Test
    public void clientRegistersWithARestartedScanner() throws Exception {
        manager.setAPIContentEnabled(true);
        host.startScan();
        ServiceConnection connection = ReflectionHelpers.getField(IBeaconApplication.getIBeaconManager(app), "mServiceConnection");
        ComponentName name = new ComponentName(app, BeaconScannerService.class);
        scanner.destroy();
        ServiceController<BeaconScannerService> restarted = Robolectric.buildService(BeaconScannerService.class).create();
        connection.onServiceDisconnected(name);
        connection.onServiceConnected(name, restarted.get().onBind(null));
        host.waitFor(() -> restarted.get().getClients().containsKey(app.getPackageName()));
    }

    /**
     * Another app's client that registers, leaves and then reports a mode change is ignored,
     * and the radio scan pauses between background scans.
     */
    @Test
    public void backgroundScanPausesAfterAnotherClientLeft() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setBackgroundBetweenScanPeriod(1500);
        manager.setForegroundMode(true);
        host.startScan();
        fromOtherApp(ServiceUtils.MSG_REGISTER_CLIENT, null);
        fromOtherApp(ServiceUtils.MSG_UNREGISTER_CLIENT, null);
        fromOtherApp(ServiceUtils.MSG_TO_BACKGROUND, null);
        fromOtherApp(ServiceUtils.MSG_TO_FOREGROUND, null);
        manager.setForegroundMode(false);
        host.waitFor(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /** Another app's client whose process died is dropped, so it no longer keeps the scanner in foreground mode. */
    @Test
    public void clientWhoseProcessDiedIsDropped() throws Exception {
        manager.setAPIContentEnabled(true);
        manager.setBackgroundBetweenScanPeriod(1500);
        manager.setForegroundMode(true);
        host.startScan();
        app.getContentResolver().insert(ServiceUtils.getContentUri(app),
                IBeaconContract.Regions.toContentValues(OTHER_APP, IBeaconContract.Regions.MODE_RANGE, new Region(OTHER_APP, OTHER_UUID, null, null)));
        fromOtherApp(ServiceUtils.MSG_REGISTER_CLIENT, new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message message) throws RemoteException {
                throw new DeadObjectException();
            }
        }));
        manager.setForegroundMode(false);
        host.waitFor(() -> (long) ReflectionHelpers.getField(scanner.get(), "mBetweenScanPeriod") == 1500L);
        assertFalse(scanner.get().getClients().containsKey(OTHER_APP));
    }

    /** Sends the scanner a message from the other app's scanner client, with the bundle that client builds. */
    private void fromOtherApp(int what, Messenger replyTo) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putString("app_package_name_extra", OTHER_APP);
        bundle.putLong("extra_background_between_scan_period", 1500);
        Message message = Message.obtain(null, what, bundle);
        message.replyTo = replyTo;
        new Messenger(scanner.get().onBind(null)).send(message);
    }

    private List<Intent> beacons() {
        return host.broadcasts(WelbeZoApplication.BEACON_TYPE);
    }

    private static AuthData auth() {
        return SdkHost.auth(AuthenticationMode.CLIENT_SECRET_BASED, "client-1", "secret-1", null);
    }
}

package com.welbezo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvibex.client.impl.IBeaconManagerImpl;
import com.syvibex.service.BeaconScannerService;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.account.IBeaconUUID;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.service.SyviBex;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.location.GeofenceTransitionIntentService;
import com.welbezo.service.monitoring.RegionsMonitor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import server.cloud.CloudServer;

/**
 * The SDK's host in tests: the application, the SyviBex service as the manifest declares it (the
 * intents that the SDK starts are delivered to it), the SDK's broadcasts, and the main looper run
 * while the cloud stand-in answers. reset() forgets what a test leaves in the process.
 */
public class SdkHost {
    public static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /** Process-wide singletons of the SDK, each bound to the first test's application. */
    private static final String[] SINGLETONS = {"com.welbezo.WelbeZoManagerDebug", "com.welbezo.service.WelbeZoManagerImpl",
            "com.welbezo.service.core.ServiceDependencyInit", "com.welbezo.rest.WelbeZoApiManager",
            "com.welbezo.service.account.AccountOperations", "com.welbezo.service.analytics.AnalyticsManager",
            "com.welbezo.service.content.ContentDeliverMechanism", "com.welbezo.service.content.ContentManager",
            "com.welbezo.service.location.LocationManager", "com.welbezo.service.logging.LogsManager",
            "com.welbezo.service.monitoring.RegionsMonitor", "com.welbezo.service.receivers.NetworkStateReceiver",
            "com.welbezo.service.bluetooth.BleStackHealth", "com.syvibex.client.impl.IBeaconManagerImpl"};

    public final Application app = RuntimeEnvironment.getApplication();
    public final WelbeZoManager manager = WelbeZoApplication.getWelbeZoManager(app);
    /** Every "<package>.content" broadcast the SDK sent, in order. */
    public final List<Intent> broadcasts = new ArrayList<>();
    public ServiceController<SyviBex> service;
    /** The scanning library's service, once bindScanner() set it up. */
    public ServiceController<BeaconScannerService> scanner;
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private int startId;
    /** The GATT connections that answerGatt played, by address. */
    private final Map<String, Integer> answeredGatts = new HashMap<>();

    public SdkHost() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".content"));
    }

    /** Every broadcast of this action that the SDK sends from now on, in order. */
    public List<Intent> capture(String action) {
        final List<Intent> captured = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                captured.add(intent);
            }
        }, new IntentFilter(action));
        return captured;
    }

    /** The broadcasts of one tags_type. */
    public List<Intent> broadcasts(String type) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : broadcasts)
            if (type.equals(intent.getStringExtra(WelbeZoApplication.PAYLOAD_TYPE)))
                found.add(intent);
        return found;
    }

    /** Points the SDK at the cloud stand-in and signs in with a client the stand-in knows. */
    public void signIn(CloudServer server) throws Exception {
        server.addClient("client-1", "secret-1");
        manager.setAPIEndpoint(server.getUrl());
        manager.setAuthData(auth(AuthenticationMode.CLIENT_SECRET_BASED, "client-1", "secret-1", null));
        waitFor(() -> !server.received("/account").isEmpty());
        idle();
    }

    /**
     * Turns Bluetooth on and makes BeaconScannerService the service that the SDK binds, as the
     * manifest declares it.
     */
    public void bindScanner() {
        shadowOf(adapter).setEnabled(true);
        scanner = Robolectric.buildService(BeaconScannerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconScannerService.class),
                scanner.create().get().onBind(null));
    }

    /** Starts the scan and waits until the scanner has registered its LE scan callback. */
    public void startScan() throws Exception {
        manager.startScan();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /**
     * Delivers the started intents: SyviBex's to the service (created on the first one), the
     * scanner's to the scanner, a geofence transition's to a new GeofenceTransitionIntentService.
     */
    public void deliver() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotNull(app.getPackageManager().resolveService(intent, 0));
            String name = intent.getComponent().getClassName();
            if (SyviBex.class.getName().equals(name)) {
                if (service == null)
                    service = Robolectric.buildService(SyviBex.class, intent).create();
                service.withIntent(intent).startCommand(0, ++startId);
            } else if (scanner != null && BeaconScannerService.class.getName().equals(name)) {
                scanner.withIntent(intent).startCommand(0, ++startId);
            } else if (GeofenceTransitionIntentService.class.getName().equals(name)) {
                Robolectric.buildService(GeofenceTransitionIntentService.class, intent).create().startCommand(0, ++startId);
            }
        }
    }

    public void idle() throws InterruptedException {
        idle(200);
    }

    /** Runs the main looper, advancing its clock, for the given time: the scanner's cycles go on. */
    public void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, advancing its clock, until the condition holds (at most 10 s). */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    /** Runs the main looper, advancing its clock, until the condition holds (at most the given time). */
    public void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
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

    /**
     * Forgets the SDK's singletons and logging strategy and empties the Realm stand-in's stores
     * (in place: a Realm left open keeps its store).
     */
    public static void reset() throws Exception {
        // The scanner client's heart beat thread would outlive the test and message a scanner
        // that is gone.
        shutDown(ReflectionHelpers.getStaticField(IBeaconManagerImpl.class, "sInstance"), "scheduler");
        // So would the beacon configurator's timer, which opens GATT connections for its queue.
        Object init = ReflectionHelpers.getStaticField(ServiceDependencyInit.class, "sInstance");
        shutDown(init == null ? null : ReflectionHelpers.getField(init, "beaconConfigurator"), "sch");
        // And the regions monitor's, which would report this test's tags as exited in the next.
        shutDown(ReflectionHelpers.getStaticField(RegionsMonitor.class, "sInstance"), "sch");
        for (String name : SINGLETONS) {
            Field instance = Class.forName(name).getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Class<?> store = Class.forName("io.realm.RealmStore");
        Field stores = store.getDeclaredField("STORES");
        Field rows = store.getDeclaredField("rows");
        stores.setAccessible(true);
        rows.setAccessible(true);
        for (Object each : ((Map<?, ?>) stores.get(null)).values())
            rows.set(each, new HashMap<>());
        com.welbezo.service.logging.Log.debugFlag = null;
    }

    /** Stops the executor held in the owner's field; no owner, nothing to stop. */
    private static void shutDown(Object owner, String field) {
        if (owner != null)
            ((ExecutorService) ReflectionHelpers.getField(owner, field)).shutdownNow();
    }

    /** A zone in which it is midday now, so that windows built around the local hour stay inside the day. */
    public static TimeZone middayZone() {
        return new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % 86400000L), "midday");
    }

    public static AuthData auth(AuthenticationMode mode, String clientId, String secret, String pin) {
        AuthData auth = new AuthData();
        auth.setAuthenticationMode(mode);
        auth.setClientId(clientId);
        auth.setSecret(secret);
        auth.setDemoToken(pin);
        return auth;
    }

    /** An account beacon of the UUID that uuid() holds, major 100, tagged with the given tags. */
    public static WelbeZo beacon(int id, int minor, String name, Integer... tagIds) {
        WelbeZo beacon = new WelbeZo();
        beacon.id = id;
        beacon.name = name;
        beacon.uuid = UUID;
        beacon.major = 100;
        beacon.minor = minor;
        beacon.tagIds = new ArrayList<>(Arrays.asList(tagIds));
        return beacon;
    }

    public static IBeaconUUID uuid() {
        IBeaconUUID uuid = new IBeaconUUID();
        uuid.id = 1;
        uuid.identifier = UUID;
        return uuid;
    }

    public static Tag tag(int id, String name) {
        Tag tag = new Tag();
        tag.id = id;
        tag.name = name;
        return tag;
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with uuid, major, minor, tx power. */
    public static byte[] iBeacon(String uuid, int major, int minor, int txPower) {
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
    public static byte[] eddystoneUid(String namespace, String instance, int txPower) {
        byte[] record = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xaa, (byte) 0xfe, 0x17, 0x16, (byte) 0xaa, (byte) 0xfe, 0x00};
        System.arraycopy(head, 0, record, 0, head.length);
        record[12] = (byte) txPower;
        String hex = namespace + instance;
        for (int i = 0; i < 16; i++)
            record[13 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return record;
    }

    /**
     * An Eddystone TLM frame: flags, the 0xFEAA service list and service data with version 0, battery
     * voltage (mV), temperature (8.8 fixed point), advertisement count and time since boot.
     */
    public static byte[] eddystoneTlm(int battery, double temperature, int pduCount, int timeSinceBoot) {
        byte[] record = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xaa, (byte) 0xfe, 0x11, 0x16, (byte) 0xaa, (byte) 0xfe, 0x20, 0x00};
        System.arraycopy(head, 0, record, 0, head.length);
        ByteBuffer.wrap(record, 13, 12).putShort((short) battery).putShort((short) Math.round(temperature * 256))
                .putInt(pduCount).putInt(timeSinceBoot);
        return record;
    }

    /** Hands an advertisement to the LE scan callbacks registered on the adapter, as the radio does. */
    public void feed(byte[] record, int rssi, String address) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            callback.onLeScan(ShadowBluetoothDevice.newInstance(address), rssi, record);
    }

    /**
     * Plays the beacon at this address on the next GATT connection that the SDK opens to it,
     * waiting for connectGatt at most the given time: offers the services and connects.
     */
    public BeaconGatt answerGatt(String address, long millis, BluetoothGattService... services) throws Exception {
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts();
        int index = answeredGatts.containsKey(address) ? answeredGatts.get(address) : 0;
        waitFor(() -> gatts.size() > index, millis);
        answeredGatts.put(address, index + 1);
        BeaconGatt beacon = new BeaconGatt(gatts.get(index));
        for (BluetoothGattService service : services)
            shadowOf(beacon.gatt).addDiscoverableService(service);
        beacon.gatt.connect();
        return beacon;
    }

    /**
     * One GATT connection's callbacks, handed to the SDK's callback later on the main looper, as the
     * radio does (the shadow calls back at once, inside the SDK's own call, so each write's callback
     * would run inside the write, and a disconnect() in the disconnection callback would call back
     * without end); an exception that the SDK's callback throws is logged, as BluetoothGatt does.
     * Records each value written.
     */
    public static class BeaconGatt extends BluetoothGattCallback {
        public final BluetoothGatt gatt;
        /** The characteristics written, in order, and the values written to them. */
        public final List<java.util.UUID> writtenTo = new ArrayList<>();
        public final List<byte[]> written = new ArrayList<>();
        private final BluetoothGattCallback sdk;
        private final Handler main = new Handler(Looper.getMainLooper());

        BeaconGatt(BluetoothGatt gatt) {
            this.gatt = gatt;
            sdk = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(this);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            later(() -> sdk.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            later(() -> sdk.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            later(() -> sdk.onCharacteristicRead(gatt, characteristic, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            writtenTo.add(characteristic.getUuid());
            written.add(characteristic.getValue().clone());
            later(() -> sdk.onCharacteristicWrite(gatt, characteristic, status));
        }

        private void later(Runnable callback) {
            main.post(() -> {
                try {
                    callback.run();
                } catch (RuntimeException e) {
                    Log.w("BluetoothGatt", "Unhandled exception in callback", e);
                }
            });
        }
    }
}

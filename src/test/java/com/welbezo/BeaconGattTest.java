package com.welbezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.syvibex.IBeacon;
import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.db.dao.RealmUUIDDao;
import com.welbezo.db.model.REddystoneNamespace;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.AccountApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.rest.callbacks.BeaconSyncCallback;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.account.DeviceName;
import com.welbezo.rest.model.account.EddystoneNamespace;
import com.welbezo.rest.model.response.SysInfoResponse;
import com.welbezo.service.bluetooth.BleCharacteristics;
import com.welbezo.utilities.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import server.cloud.CloudServer;

/**
 * Buzz, beacon configuration, sync and Eddystone telemetry. The beacon is first
 * ranged through the scanner (as in RangingTest) so that the SDK knows its address; the test then
 * plays the beacon's GATT side on the shadow BluetoothGatt that the SDK's connectGatt gives
 * (SdkHost.answerGatt): the services the SDK looks for, the values it reads, and a record of the
 * values it writes. Configuration and sync run on BeaconConfigurator's own timer (first turn after
 * 5 s, then every 15 s).
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconGattTest {

    private static final String ADDRESS = "C4:BE:84:00:00:01";
    private static final String SYSTEM_ID = "C4BE84000001";
    private static final String NAMESPACE = "edd1ebeac04e5defa017";
    private static final String INSTANCE = "0000000000a1";

    private SdkHost host;
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        host = new SdkHost();
        host.bindScanner();
        server = new CloudServer(0);
        server.put(SdkHost.uuid());
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        SdkHost.reset();
    }

    /** Buzz writes the buzz value to the buzz characteristic of the beacon's service, then disconnects. */
    @Test
    public void buzzWritesTheBuzzerAndDisconnects() throws Exception {
        server.put(SdkHost.beacon(11, 1, "Entrance"));
        host.manager.buzz(ranged());
        SdkHost.BeaconGatt beacon = host.answerGatt(ADDRESS, 10000, services());
        host.waitFor(() -> !beacon.written.isEmpty() && !shadowOf(beacon.gatt).isConnected(), 5000);
        assertEquals(Arrays.asList(BleCharacteristics.BUZZER_CHARACTERISTIC), beacon.writtenTo);
        assertArrayEquals(new byte[]{1}, beacon.written.get(0));
    }

    /** Buzz with a pattern writes the pattern's two bytes, low byte first, to the extended buzz characteristic. */
    @Test
    public void buzzWithPatternWritesThePattern() throws Exception {
        server.put(SdkHost.beacon(11, 1, "Entrance"));
        host.manager.buzz(ranged(), (short) 0x01f4);
        SdkHost.BeaconGatt beacon = host.answerGatt(ADDRESS, 10000, services());
        host.waitFor(() -> !beacon.written.isEmpty() && !shadowOf(beacon.gatt).isConnected(), 5000);
        assertEquals(Arrays.asList(BleCharacteristics.BUZZER_EXT_CHARACTERISTIC), beacon.writtenTo);
        assertArrayEquals(new byte[]{(byte) 0xf4, 0x01}, beacon.written.get(0));
    }

    /**
     * An account beacon marked with a new configuration gets the cloud's configuration written
     * (connection control, the first 16 bytes on the init characteristic, five 16-byte packets on
     * the transfer characteristic), and is then synced: the system data read over GATT reaches the
     * cloud's beacons sync, whose revision leaves the beacon with no new configuration.
     */
    @Test
    public void newConfigurationIsWrittenThenTheBeaconIsSynced() throws Exception {
        WelbeZo account = SdkHost.beacon(11, 1, "Entrance");
        account.systemId = SYSTEM_ID;
        server.put(account);
        byte[] config = new byte[40];
        for (int i = 0; i < config.length; i++)
            config[i] = (byte) (i + 1);
        server.putBeaconConfig(SYSTEM_ID, 3, Base64.encodeToString(config, Base64.NO_WRAP));
        ranged();

        SdkHost.BeaconGatt configured = host.answerGatt(ADDRESS, 25000, services());
        host.waitFor(() -> configured.written.size() == 7);
        assertEquals(BleCharacteristics.CONNECTION_CONTROL_CHARACTERISTIC, configured.writtenTo.get(0));
        assertEquals(BleCharacteristics.WELBEZO_CONF_INIT_UUID, configured.writtenTo.get(1));
        assertArrayEquals(Arrays.copyOf(config, 16), configured.written.get(1));
        byte[] packets = Arrays.copyOf(config, 80);
        for (int i = 0; i < 5; i++) {
            assertEquals(BleCharacteristics.WELBEZO_CONF_TRSF_UUID, configured.writtenTo.get(2 + i));
            assertArrayEquals(Arrays.copyOfRange(packets, 16 * i, 16 * i + 16), configured.written.get(2 + i));
        }

        host.answerGatt(ADDRESS, 20000, services());
        host.waitFor(() -> !server.received("/beacons/sync").isEmpty());
        JsonObject info = server.received("/beacons/sync").get(0).getAsJsonObject().getAsJsonObject("sysids").getAsJsonObject(SYSTEM_ID);
        assertEquals(SdkHost.UUID, info.get("uuid").getAsString());
        assertEquals("100", info.get("major").getAsString());
        assertEquals("1", info.get("minor").getAsString());
        assertEquals("90", info.get("batt").getAsString());
        assertEquals("5", info.get("freq").getAsString());
        assertEquals("3", info.get("power").getAsString());
        assertEquals("1A2B3", info.get("hwver").getAsString());
        assertEquals("4.0.0", info.get("fwver").getAsString());
        assertEquals("3", info.get("rev").getAsString());

        // The sync reported revision 3, so after an account refresh and another sighting the
        // configuration is not requested for writing again.
        int accounts = server.received("/account").size();
        host.manager.setAuthData(SdkHost.auth(AuthenticationMode.CLIENT_SECRET_BASED, "client-1", "secret-1", null));
        host.waitFor(() -> server.received("/account").size() > accounts);
        host.idle();
        host.feed(SdkHost.iBeacon(SdkHost.UUID, 100, 1, -59), -50, ADDRESS);
        host.idle(16000);
        assertEquals(1, server.received("/beacons/configs").size());
    }

    /** An Eddystone TLM frame's battery, temperature, packet count and uptime reach the cloud's telemetrics sync. */
    @Test
    public void tlmFrameReachesTelemetricsSync() throws Exception {
        WelbeZo account = SdkHost.beacon(12, 2, "Hall");
        account.tlmSyncRequired = true;
        rangedEddystone(account);
        host.waitFor(() -> new RealmBeaconDao(host.app).fetchBeaconBySystemId(SYSTEM_ID) != null);

        host.feed(SdkHost.eddystoneTlm(2950, 21.5, 1234, 5678), -60, ADDRESS);
        host.waitFor(() -> !server.received("/beacons/telemetrics/sync").isEmpty());
        JsonObject tlm = server.received("/beacons/telemetrics/sync").get(0).getAsJsonObject().getAsJsonObject("sysids").getAsJsonObject(SYSTEM_ID.toLowerCase());
        assertEquals("2950", tlm.get("battery").getAsString());
        assertEquals("21.5", tlm.get("temperature").getAsString());
        assertEquals("1234", tlm.get("packets_sent").getAsString());
        assertEquals("5678", tlm.get("uptime").getAsString());
    }

    /**
     * An Eddystone beacon that needs a sync, ranged twice, is read over GATT once: its system
     * data with its Eddystone identity reaches the cloud's beacons sync, and the next turn opens no
     * further connection.
     */
    @Test
    public void eddystoneNeedingSyncIsSyncedOnce() throws Exception {
        WelbeZo account = SdkHost.beacon(12, 2, "Hall");
        account.firmwareVersion = "4.0.0";
        account.isSyncRequired = true;
        rangedEddystone(account);
        host.feed(SdkHost.eddystoneUid(NAMESPACE, INSTANCE, -20), -60, ADDRESS);
        host.waitFor(() -> host.broadcasts(WelbeZoApplication.BEACON_TYPE).size() == 2);

        host.answerGatt(ADDRESS, 10000, services());
        host.waitFor(() -> !server.received("/beacons/sync").isEmpty());
        JsonObject info = server.received("/beacons/sync").get(0).getAsJsonObject().getAsJsonObject("sysids").getAsJsonObject(SYSTEM_ID);
        assertEquals(NAMESPACE, info.get("namespaceid").getAsString());
        assertEquals(INSTANCE, info.get("instanceid").getAsString());
        assertEquals("https://beacon.io", info.get("url").getAsString());
        assertEquals("1", info.get("profile_id").getAsString());
        assertEquals("4.0.0", info.get("fwver").getAsString());
        assertEquals("90", info.get("batt").getAsString());
        host.idle(16000);
        assertEquals(1, shadowOf(host.adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().size());
    }

    /**
     * An iBeacon of firmware 3 without an Eddystone URL is synced, its middle version number
     * read from the firmware's second and third bytes.
     */
    @Test
    public void firmware3BeaconWithoutUrlIsSynced() throws Exception {
        WelbeZo account = SdkHost.beacon(11, 1, "Entrance");
        account.isSyncRequired = true;
        server.put(account);
        BluetoothGattService[] services = services();
        services[0].getCharacteristic(BleCharacteristics.FIRMWARE_CHARACTERISTIC).setValue(new byte[]{3, 1, 0, 5});
        services[0].getCharacteristics().remove(services[0].getCharacteristic(BleCharacteristics.EDDYSTONE_URL_UUID));
        ranged();
        host.answerGatt(ADDRESS, 25000, services);
        host.waitFor(() -> !server.received("/beacons/sync").isEmpty());
        JsonObject info = server.received("/beacons/sync").get(0).getAsJsonObject().getAsJsonObject("sysids").getAsJsonObject(SYSTEM_ID);
        assertEquals("3.1.5", info.get("fwver").getAsString());
    }

    /** A sync answer other than 200 that carries no message is only logged. */
    @Test
    @SuppressWarnings("unchecked")
    public void syncAnswerWithoutAMessageIsOnlyLogged() {
        AccountApiManager api = Mockito.mock(AccountApiManager.class);
        new BeaconSyncCallback(Mockito.mock(WelbeZoApiManager.class), api, null).sendTLMSysInfo(new BeaconInfo());
        ArgumentCaptor<Callback<SysInfoResponse>> callback = ArgumentCaptor.forClass(Callback.class);
        Mockito.verify(api).postEddystoneTLM(Mockito.any(), callback.capture());
        SysInfoResponse answer = new SysInfoResponse();
        answer.status_code = 500;
        callback.getValue().success(answer, null);
    }

    /** The beacons map's lookup by major and minor passes over a beacon without an iBeacon, as the one by address does. */
    @Test
    public void majorMinorLookupSkipsABeaconWithoutAnIBeacon() {
        assertNull(Utilities.getBeaconInfo(100, 1, Collections.singletonMap("eddystone", new BeaconInfo())));
    }

    /**
     * Signs in with this account beacon as the Eddystone NAMESPACE / INSTANCE, starts the scan and
     * ranges its UID frame at ADDRESS.
     */
    private void rangedEddystone(WelbeZo account) throws Exception {
        EddystoneNamespace namespace = new EddystoneNamespace(new REddystoneNamespace());
        namespace.id = 2;
        namespace.identifier = NAMESPACE;
        server.put(namespace);
        account.namespaceId = NAMESPACE;
        account.instanceId = INSTANCE;
        server.put(account);
        host.manager.setAPIContentEnabled(true);
        host.signIn(server);
        host.waitFor(() -> !new RealmUUIDDao(host.app).fetchEddystoneNamespaces().isEmpty() && !new RealmBeaconDao(host.app).fetchAllBeacons().isEmpty());
        host.startScan();
        host.feed(SdkHost.eddystoneUid(NAMESPACE, INSTANCE, -20), -60, ADDRESS);
        host.waitFor(() -> !host.broadcasts(WelbeZoApplication.BEACON_TYPE).isEmpty());
    }

    /** Signs in, starts the scan and ranges the account beacon of major 100, minor 1 at ADDRESS; returns it as broadcast. */
    private IBeacon ranged() throws Exception {
        host.manager.setAPIContentEnabled(true);
        host.signIn(server);
        host.waitFor(() -> !new RealmBeaconDao(host.app).fetchAllBeacons().isEmpty());
        host.startScan();
        host.feed(SdkHost.iBeacon(SdkHost.UUID, 100, 1, -59), -50, ADDRESS);
        host.waitFor(() -> !host.broadcasts(WelbeZoApplication.BEACON_TYPE).isEmpty());
        return (IBeacon) host.broadcasts(WelbeZoApplication.BEACON_TYPE).get(0).getParcelableArrayListExtra("extra_ibeacons").get(0);
    }

    /**
     * The beacon's GATT services: the main one (identity and system data: uuid, major 100, minor 1,
     * battery 90, frequency 5, power 3, hardware 1A2B3, firmware 4.0.0, revision 3, Eddystone URL
     * https://beacon.io, namespace, instance and profile 1, system id), buzz, connection control
     * and configuration.
     */
    private static BluetoothGattService[] services() {
        return new BluetoothGattService[]{
                service(BleCharacteristics.ONYX_BEACON_SERVICE,
                        characteristic(BleCharacteristics.UUID_CHARACTERISTIC, bytes(SdkHost.UUID.replace("-", ""))),
                        characteristic(BleCharacteristics.MAJOR_CHARACTERISTIC, 100, 0),
                        characteristic(BleCharacteristics.MINOR_CHARACTERISTIC, 1, 0),
                        characteristic(BleCharacteristics.BATTERY_CHARACTERISTIC, 90, 0),
                        characteristic(BleCharacteristics.FREQUENCY_CHARACTERISTIC, 5),
                        characteristic(BleCharacteristics.POWER_CHARACTERISTIC, 3),
                        characteristic(BleCharacteristics.HARDWARE_CHARACTERISTIC, 1, 'A', 2, 'B', 3),
                        characteristic(BleCharacteristics.FIRMWARE_CHARACTERISTIC, 4, 0, 0),
                        characteristic(BleCharacteristics.REVISION_UUID, 3),
                        characteristic(BleCharacteristics.EDDYSTONE_URL_UUID, 3, 'b', 'e', 'a', 'c', 'o', 'n', '.', 'i', 'o'),
                        characteristic(BleCharacteristics.EDDYSTONE_NAMESPACE_UUID, bytes(NAMESPACE)),
                        characteristic(BleCharacteristics.EDDYSTONE_INSTANCE_UUID, bytes(INSTANCE)),
                        characteristic(BleCharacteristics.EDDY_PROFILE_UUID, 1),
                        characteristic(BleCharacteristics.SYSID_CHARACTERISTIC, 0xc4, 0xbe, 0x84, 0, 0, 1)),
                service(BleCharacteristics.ONYX_TEMP_BUZZ_SERVICE,
                        characteristic(BleCharacteristics.BUZZER_CHARACTERISTIC),
                        characteristic(BleCharacteristics.BUZZER_EXT_CHARACTERISTIC)),
                service(BleCharacteristics.ONYX_CONNECTION_CONTROL_SERVICE,
                        characteristic(BleCharacteristics.CONNECTION_CONTROL_CHARACTERISTIC)),
                service(BleCharacteristics.WELBEZO_CONF_SERV_UUID,
                        characteristic(BleCharacteristics.WELBEZO_CONF_INIT_UUID),
                        characteristic(BleCharacteristics.WELBEZO_CONF_TRSF_UUID))};
    }

    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics)
            service.addCharacteristic(characteristic);
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int... value) {
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < value.length; i++)
            bytes[i] = (byte) value[i];
        return characteristic(uuid, bytes);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        return characteristic;
    }

    /**
     * Two account beacons without an Eddystone namespace, both with a new configuration in
     * the cloud, are queued for it: the second one's configuration is written to the second.
     */
    @Test
    public void queuedBeaconsGetTheirOwnConfigurations() throws Exception {
        WelbeZo first = SdkHost.beacon(11, 1, "Entrance");
        first.systemId = SYSTEM_ID;
        WelbeZo second = SdkHost.beacon(12, 2, "Hall");
        second.systemId = "C4BE84000002";
        server.put(first);
        server.put(second);
        byte[] config = new byte[16];
        Arrays.fill(config, (byte) 2);
        server.putBeaconConfig(SYSTEM_ID, 3, Base64.encodeToString(new byte[16], Base64.NO_WRAP));
        server.putBeaconConfig(second.systemId, 3, Base64.encodeToString(config, Base64.NO_WRAP));
        ranged();
        host.feed(SdkHost.iBeacon(SdkHost.UUID, 100, 2, -59), -50, "C4:BE:84:00:00:02");

        SdkHost.BeaconGatt configured = host.answerGatt("C4:BE:84:00:00:02", 40000, services());
        host.waitFor(() -> configured.written.size() >= 2);
        assertArrayEquals(config, configured.written.get(1));
    }

    /**
     * A buzz to a beacon whose name is none of the account's device names, or whose
     * connection fails, writes nothing and closes its GATT client.
     */
    @Test
    public void buzzRejectedOrFailedClosesItsConnection() throws Exception {
        server.put(SdkHost.beacon(11, 1, "Entrance"));
        server.put(deviceName("Beacon"));
        IBeacon beacon = ranged();
        shadowOf(host.adapter.getRemoteDevice(ADDRESS)).setName("Other");
        host.manager.buzz(beacon);
        SdkHost.BeaconGatt rejected = host.answerGatt(ADDRESS, 10000, services());
        host.waitFor(() -> shadowOf(rejected.gatt).isClosed(), 5000);
        assertTrue(rejected.written.isEmpty());

        host.manager.buzz(beacon);
        List<BluetoothGatt> gatts = shadowOf(host.adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts();
        host.waitFor(() -> gatts.size() == 2);
        shadowOf(gatts.get(1)).getGattCallback().onConnectionStateChange(gatts.get(1), 133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(gatts.get(1)).isClosed());
    }

    /** A beacon needing a sync that gives no name, while the account lists device names, is let go unread. */
    @Test
    public void syncOfAnUnnamedBeaconClosesItsConnection() throws Exception {
        WelbeZo account = SdkHost.beacon(11, 1, "Entrance");
        account.isSyncRequired = true;
        server.put(account);
        server.put(deviceName("Beacon"));
        ranged();
        SdkHost.BeaconGatt unnamed = host.answerGatt(ADDRESS, 10000, services());
        host.waitFor(() -> shadowOf(unnamed.gatt).isClosed(), 5000);
        assertTrue(server.received("/beacons/sync").isEmpty());
    }

    /** A beacon with a new configuration that gives no name, while the account lists device names, is let go unwritten. */
    @Test
    public void configurationOfAnUnnamedBeaconClosesItsConnection() throws Exception {
        WelbeZo account = SdkHost.beacon(11, 1, "Entrance");
        account.systemId = SYSTEM_ID;
        server.put(account);
        server.put(deviceName("Beacon"));
        server.putBeaconConfig(SYSTEM_ID, 3, Base64.encodeToString(new byte[40], Base64.NO_WRAP));
        ranged();
        SdkHost.BeaconGatt unnamed = host.answerGatt(ADDRESS, 25000, services());
        host.waitFor(() -> shadowOf(unnamed.gatt).isClosed(), 5000);
        assertTrue(unnamed.written.isEmpty());
    }

    /**
     * When a configuration packet's write fails, no later packet is sent and the beacon keeps
     * its new configuration; the timeout then drops and closes the connection.
     */
    @Test
    public void failedConfigurationPacketEndsTheWrite() throws Exception {
        WelbeZo account = SdkHost.beacon(11, 1, "Entrance");
        account.systemId = SYSTEM_ID;
        server.put(account);
        server.putBeaconConfig(SYSTEM_ID, 3, Base64.encodeToString(new byte[40], Base64.NO_WRAP));
        ranged();
        SdkHost.BeaconGatt configured = host.answerGatt(ADDRESS, 25000, services());
        // The beacon fails the write of the second transfer packet, the fourth write.
        new SdkHost.BeaconGatt(configured.gatt) {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, written.size() == 3 ? BluetoothGatt.GATT_FAILURE : status);
            }
        };
        host.waitFor(() -> shadowOf(configured.gatt).isClosed(), 15000);
        assertEquals(4, configured.written.size());
        assertTrue(new RealmBeaconDao(host.app).fetchBeaconBySystemId(SYSTEM_ID).haveNewConfig);
    }

    private static DeviceName deviceName(String name) {
        DeviceName deviceName = new DeviceName(null);
        deviceName.id = 81;
        deviceName.name = name;
        return deviceName;
    }
}

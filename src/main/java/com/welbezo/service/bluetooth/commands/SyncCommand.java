/*
 * Reads a beacon's settings over a Bluetooth LE GATT connection and reports them once every read
 * is done. connectToDevice picks the iBeacon or Eddystone view of the given BeaconInfo and opens
 * the connection. From then on mGattCallback drives the work. It accepts the link only if the
 * device name passes the account's name list, then discovers services and queues each known
 * characteristic that the beacon service has. It reads those characteristics one at a time and
 * decodes each result into the shared BeaconInfo. The system-id read is queued last and triggers
 * the success step, which clears the sync flags, removes the pending sync command and hands the
 * record to the sync callback.
 */
package com.welbezo.service.bluetooth.commands;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.welbezo.db.dao.interfaces.IBeaconDao;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.callbacks.BeaconSyncCallback;
import com.welbezo.rest.model.account.DeviceName;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.bluetooth.BleCharacteristics;
import com.welbezo.service.bluetooth.BluetoothOpUtils;
import com.welbezo.service.config.BeaconConfigurator;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Utilities;
import com.syvibex.Beacon;
import com.syvibex.BeaconFactory;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Command for syncing beacon
 *
 */
public class SyncCommand extends BleCommand {
    /**
     * The record that the reads fill in. On success the same object is marked as synced and passed
     * to the sync callback.
     */
    private BeaconInfo beaconInfo;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    /**
     * Set in connectToDevice. Its runtime type picks the branch in onServicesDiscovered and
     * decides whether the configurator's sync command is removed.
     */
    private Beacon beacon;
    /**
     * May be null. The device-name list is then treated as empty, so any device is accepted.
     */
    private AccountOperations accountOperations;
    private IBeaconDao beaconDao;
    private BeaconSyncCallback beaconSyncCallback;
    /**
     * May be null. The success step then skips removing the queued sync command.
     */
    private BeaconConfigurator mBeaconConfigurator;

    /**
     * Only stores references and logs. No Bluetooth activity starts until connectToDevice is
     * called.
     */
    public SyncCommand(BeaconInfo beaconInfo, BluetoothAdapter bluetoothAdapter, Context context, AccountOperations accountOperations, IBeaconDao database, BeaconSyncCallback beaconSyncCallback,
                       BeaconConfigurator mBeaconConfigurator) {
        this.beaconInfo = beaconInfo;
        this.bluetoothAdapter = bluetoothAdapter;
        this.context = context;
        this.accountOperations = accountOperations;
        this.beaconDao = database;
        this.beaconSyncCallback = beaconSyncCallback;
        this.mBeaconConfigurator = mBeaconConfigurator;
        Log.e("EDDY", "Sync command executed", context);
    }

    /**
     * Starts the sync. Every later step runs in mGattCallback as Android delivers connection,
     * discovery and read events.
     */
    public void connectToDevice() {
        // The GATT client API needs API level 18. On older versions the method does nothing and no
        // callback ever fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The iBeacon view is preferred. The Eddystone view is used only when the record has
            // no iBeacon.
            if (beaconInfo.getIBeacon() != null) {
                beacon = beaconInfo.getIBeacon();
            } else {
                beacon = beaconInfo.getEddystone();
            }
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(beacon.getBluetoothAddress());
            // autoConnect is false, so Android makes a direct connection attempt now rather than
            // waiting in the background for the device to appear.
            device.connectGatt(context, false, mGattCallback);
            Log.d("EDDY", "Connect to device : " + beacon.getBluetoothAddress(), context);
        }
    }

    /**
     * A callbacks to define what to do during different stages of
     * communication
     */
    @SuppressLint("NewApi")
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // The branch is chosen by newState alone. The status argument is not consulted.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.v("BluetoothConn", "Connected to device with bluetooth address " + gatt.getDevice().getAddress(), context);
                Log.d("EDDY", "Connected to beacon", context);

                String deviceName = gatt.getDevice().getName();
                ArrayList<DeviceName> deviceNameList;
                if (accountOperations != null)
                    deviceNameList = accountOperations.getDeviceNameList();
                else
                    deviceNameList = new ArrayList<>();

                boolean isDeviceNameValid = false;

                // An empty name list, including the case of no account operations, accepts any
                // device. Otherwise the device name must match a listed name, ignoring case. When
                // no name matches, or the device has no name, service discovery never starts and
                // the link is dropped.
                if (deviceNameList.size() > 0) {
                    // The loop does not stop at the first match, so duplicate names in the list
                    // make no difference.
                    for (DeviceName deviceN : deviceNameList) {
                        if (deviceName != null && deviceName.toLowerCase().equals(deviceN.name.toLowerCase())) {
                            isDeviceNameValid = true;
                        }
                    }
                } else {
                    isDeviceNameValid = true;
                }

                if (isDeviceNameValid) {
                    // schedules scanning to be disabled after a delay
                    disableScanningAfterDelay();

                    // store the gatt reference locally so that it can be disconnected when task completes
                    mBluetoothGatt = gatt;
                    // Discovery is asynchronous. Its result arrives in onServicesDiscovered, which
                    // queues and starts the reads.
                    gatt.discoverServices();
                } else {
                    // The STATE_DISCONNECTED event that follows a disconnect goes through the
                    // branch below, which closes the client.
                    gatt.disconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.v("BluetoothConn", "Disconnected from device with bluetooth address " + gatt.getDevice().getAddress(), context);
                // Reached both when the link drops on its own and after disconnectDevice has been
                // called. The client is closed in both cases.
                disconnectDevice();
                // close releases the client's resources, and this BluetoothGatt cannot be used
                // again afterwards. A new sync needs a fresh connectGatt.
                gatt.close();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.v("BluetoothConn", "Connecting to device with bluetooth address " + gatt.getDevice().getAddress(), context);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.v("BluetoothConn", "Disconnecting to device with bluetooth address " + gatt.getDevice().getAddress(), context);
            }
        }

        // Only a successful discovery is handled. With any other status the method returns without
        // queueing reads or calling a handler.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("BluetoothConn", "Services discovered. Current command is Sync", context);
                BluetoothGattService mService;
                // Both type branches look up the same service and queue the same characteristics
                // in the same order. They differ only in logging.
                if (beacon instanceof IBeacon) {

                    mService = gatt.getService(BleCharacteristics.ONYX_BEACON_SERVICE);
                    if (mService != null) {
                        Log.v("BluetoothConn", "Found Onyx Main Service. No of characteristics is " + mService.getCharacteristics().size(), context);
                        // A service with no characteristics is treated as a failure, the same as a
                        // missing service.
                        if (mService.getCharacteristics().size() != 0) {
                            // getCharacteristic returns null for a UUID the service lacks. Such
                            // characteristics are left out of the queue instead of failing the
                            // sync.
                            BluetoothGattCharacteristic uuidCharacteristic = mService.getCharacteristic(BleCharacteristics.UUID_CHARACTERISTIC);
                            BluetoothGattCharacteristic majorCharacteristic = mService.getCharacteristic(BleCharacteristics.MAJOR_CHARACTERISTIC);
                            BluetoothGattCharacteristic minorCharacteristic = mService.getCharacteristic(BleCharacteristics.MINOR_CHARACTERISTIC);
                            BluetoothGattCharacteristic batteryCharacteristic = mService.getCharacteristic(BleCharacteristics.BATTERY_CHARACTERISTIC);
                            BluetoothGattCharacteristic frequencyCharacteristic = mService.getCharacteristic(BleCharacteristics.FREQUENCY_CHARACTERISTIC);
                            BluetoothGattCharacteristic powerCharacteristic = mService.getCharacteristic(BleCharacteristics.POWER_CHARACTERISTIC);
                            BluetoothGattCharacteristic hardwareCharacteristic = mService.getCharacteristic(BleCharacteristics.HARDWARE_CHARACTERISTIC);
                            BluetoothGattCharacteristic firmwareCharacteristic = mService.getCharacteristic(BleCharacteristics.FIRMWARE_CHARACTERISTIC);
                            BluetoothGattCharacteristic sysidCharacteristic = mService.getCharacteristic(BleCharacteristics.SYSID_CHARACTERISTIC);
                            BluetoothGattCharacteristic namespaceCharacteristic = mService.getCharacteristic(BleCharacteristics.EDDYSTONE_NAMESPACE_UUID);
                            BluetoothGattCharacteristic instanceCharacteristic = mService.getCharacteristic(BleCharacteristics.EDDYSTONE_INSTANCE_UUID);
                            BluetoothGattCharacteristic urlCharacteristic = mService.getCharacteristic(BleCharacteristics.EDDYSTONE_URL_UUID);
                            BluetoothGattCharacteristic revisionCharacteristic = mService.getCharacteristic(BleCharacteristics.REVISION_UUID);
                            BluetoothGattCharacteristic profileCharacteristic = mService.getCharacteristic(BleCharacteristics.EDDY_PROFILE_UUID);


                            // The order of appends is the order of reads. The system id goes last
                            // because reading it runs the success step; anything queued after it
                            // would be read after the record had already been reported.
                            if (uuidCharacteristic != null)
                                mCharacteristicsList.add(uuidCharacteristic);
                            if (majorCharacteristic != null)
                                mCharacteristicsList.add(majorCharacteristic);
                            if (minorCharacteristic != null)
                                mCharacteristicsList.add(minorCharacteristic);
                            if (batteryCharacteristic != null)
                                mCharacteristicsList.add(batteryCharacteristic);
                            if (frequencyCharacteristic != null)
                                mCharacteristicsList.add(frequencyCharacteristic);
                            if (powerCharacteristic != null)
                                mCharacteristicsList.add(powerCharacteristic);
                            if (hardwareCharacteristic != null)
                                mCharacteristicsList.add(hardwareCharacteristic);
                            if (firmwareCharacteristic != null)
                                mCharacteristicsList.add(firmwareCharacteristic);
                            if (revisionCharacteristic != null)
                                mCharacteristicsList.add(revisionCharacteristic);
                            if (urlCharacteristic != null)
                                mCharacteristicsList.add(urlCharacteristic);
                            if (namespaceCharacteristic != null)
                                mCharacteristicsList.add(namespaceCharacteristic);
                            if (instanceCharacteristic != null)
                                mCharacteristicsList.add(instanceCharacteristic);
                            if (profileCharacteristic != null)
                                mCharacteristicsList.add(profileCharacteristic);
                            if (sysidCharacteristic != null)
                                mCharacteristicsList.add(sysidCharacteristic);

                            // Starts the read chain. Each result comes back in
                            // onCharacteristicRead, which drops the first list entry and calls
                            // readCharacteristic again, so only one GATT read is outstanding at a
                            // time, as Android's GATT client requires.
                            readCharacteristic();
                        } else {
                            Log.e("BluetoothConn", "No characteristics found in Onyx Main Service.", context);
                            finishReadingCharacteristicsForDeviceFailed(gatt.getDevice().getAddress());
                        }
                    } else {
                        Log.e("BluetoothConn", "Onyx Main Service not found", context);
                        finishReadingCharacteristicsForDeviceFailed(gatt.getDevice().getAddress());
                    }
                } else if (beacon instanceof Eddystone) {
                    mService = gatt.getService(BleCharacteristics.ONYX_BEACON_SERVICE);
                    if (mService != null) {
                        Log.v("BluetoothConn", "Found Onyx Main Service. No of characteristics is " + mService.getCharacteristics().size(), context);
                        Log.v("EDDY", "Found Onyx Main Service. No of characteristics is " + mService.getCharacteristics().size(), context);
                        if (mService.getCharacteristics().size() != 0) {
                            BluetoothGattCharacteristic uuidCharacteristic = mService.getCharacteristic(BleCharacteristics.UUID_CHARACTERISTIC);
                            BluetoothGattCharacteristic majorCharacteristic = mService.getCharacteristic(BleCharacteristics.MAJOR_CHARACTERISTIC);
                            BluetoothGattCharacteristic minorCharacteristic = mService.getCharacteristic(BleCharacteristics.MINOR_CHARACTERISTIC);
                            BluetoothGattCharacteristic batteryCharacteristic = mService.getCharacteristic(BleCharacteristics.BATTERY_CHARACTERISTIC);
                            BluetoothGattCharacteristic frequencyCharacteristic = mService.getCharacteristic(BleCharacteristics.FREQUENCY_CHARACTERISTIC);
                            BluetoothGattCharacteristic powerCharacteristic = mService.getCharacteristic(BleCharacteristics.POWER_CHARACTERISTIC);
                            BluetoothGattCharacteristic hardwareCharacteristic = mService.getCharacteristic(BleCharacteristics.HARDWARE_CHARACTERISTIC);
                            BluetoothGattCharacteristic firmwareCharacteristic = mService.getCharacteristic(BleCharacteristics.FIRMWARE_CHARACTERISTIC);
                            BluetoothGattCharacteristic sysidCharacteristic = mService.getCharacteristic(BleCharacteristics.SYSID_CHARACTERISTIC);
                            BluetoothGattCharacteristic revisionCharacteristic = mService.getCharacteristic(BleCharacteristics.REVISION_UUID);
                            BluetoothGattCharacteristic urlCharacteristic = mService.getCharacteristic(BleCharacteristics.EDDYSTONE_URL_UUID);
                            BluetoothGattCharacteristic namespaceCharacteristic = mService.getCharacteristic(BleCharacteristics.EDDYSTONE_NAMESPACE_UUID);
                            BluetoothGattCharacteristic instanceCharacteristic = mService.getCharacteristic(BleCharacteristics.EDDYSTONE_INSTANCE_UUID);
                            BluetoothGattCharacteristic profileCharacteristic = mService.getCharacteristic(BleCharacteristics.EDDY_PROFILE_UUID);

                            // Same order as the iBeacon branch, with the system id last for the
                            // same reason.
                            if (uuidCharacteristic != null)
                                mCharacteristicsList.add(uuidCharacteristic);
                            if (majorCharacteristic != null)
                                mCharacteristicsList.add(majorCharacteristic);
                            if (minorCharacteristic != null)
                                mCharacteristicsList.add(minorCharacteristic);
                            if (batteryCharacteristic != null)
                                mCharacteristicsList.add(batteryCharacteristic);
                            if (frequencyCharacteristic != null)
                                mCharacteristicsList.add(frequencyCharacteristic);
                            if (powerCharacteristic != null)
                                mCharacteristicsList.add(powerCharacteristic);
                            if (hardwareCharacteristic != null)
                                mCharacteristicsList.add(hardwareCharacteristic);
                            if (firmwareCharacteristic != null)
                                mCharacteristicsList.add(firmwareCharacteristic);
                            if (revisionCharacteristic != null)
                                mCharacteristicsList.add(revisionCharacteristic);
                            if (urlCharacteristic != null)
                                mCharacteristicsList.add(urlCharacteristic);
                            if (namespaceCharacteristic != null)
                                mCharacteristicsList.add(namespaceCharacteristic);
                            if (instanceCharacteristic != null)
                                mCharacteristicsList.add(instanceCharacteristic);
                            if (profileCharacteristic != null)
                                mCharacteristicsList.add(profileCharacteristic);
                            if (sysidCharacteristic != null)
                                mCharacteristicsList.add(sysidCharacteristic);

                            readCharacteristic();
                        } else {
                            Log.e("BluetoothConn", "No characteristics found in Onyx Main Service.", context);
                            finishReadingCharacteristicsForDeviceFailed(gatt.getDevice().getAddress());
                        }
                    } else {
                        Log.e("BluetoothConn", "Onyx Main Service not found", context);
                        finishReadingCharacteristicsForDeviceFailed(gatt.getDevice().getAddress());
                    }
                } else {
                    // Reached when beacon is neither an IBeacon nor an Eddystone. The status
                    // logged here is always GATT_SUCCESS, because the outer check has already
                    // passed.
                    Log.e("BluetoothConn", "onServicesDiscovered failed with status " + status, context);
                    finishReadingCharacteristicsForDeviceFailed(gatt.getDevice().getAddress());
                }
            }
        }

        // Only a successful read updates the record and advances the queue. A read with any other
        // status changes nothing and requests no further read.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.v("BluetoothConn", "Read characteristic callback for uuid " + characteristic.getUuid().toString(), context);
                // Characteristics are matched by comparing UUID strings. A UUID that matches no
                // branch still falls through to the queue advance at the end.
                if (characteristic.getUuid().toString().equals(BleCharacteristics.BATTERY_CHARACTERISTIC.toString())) {
                    int batteryLevel;
                    try {
                        // getIntValue returns null when the value is shorter than the format, and
                        // unboxing that null into int throws, so the catch reads a single byte
                        // instead. Example: {0x5A} gives null for UINT16, which throws, and the
                        // fallback gives 90. {0x10, 0x27} reads as little-endian 0x2710, which is
                        // 10000.
                        batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    }


                    Log.v("BluetoothConn", "Read battery level is " + batteryLevel, context);
                    if (beaconInfo != null) {
                        // Stored as the raw reading, with no scaling applied here.
                        beaconInfo.setBatteryRaw(batteryLevel);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.UUID_CHARACTERISTIC.toString())) {
                    byte[] uuidAsBytes = characteristic.getValue();
                    UUID uuid;
                    uuid = Utilities.convertUUID(uuidAsBytes);
                    Log.v("BluetoothConn", "Read uuid is " + uuid.toString(), context);
                    if (beaconInfo != null) {
                        beaconInfo.setUuid(uuid.toString());
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.MAJOR_CHARACTERISTIC.toString())) {
                    int major;
                    // Major and minor are each read as unsigned 16-bit values from offset 0 in
                    // Android's little-endian order. For example, bytes 0x34 0x12 give 0x1234,
                    // which is 4660.
                    major = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                    Log.v("BluetoothConn", "Read Major is " + major, context);
                    if (beaconInfo != null) {
                        beaconInfo.setMajor(major);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.MINOR_CHARACTERISTIC.toString())) {
                    int minor;
                    minor = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                    Log.v("BluetoothConn", "Read Minor is " + minor, context);
                    if (beaconInfo != null) {
                        beaconInfo.setMinor(minor);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.FREQUENCY_CHARACTERISTIC.toString())) {
                    int frequency;
                    // Frequency, power, profile and revision each take one unsigned byte at offset
                    // 0. Each value therefore lies between 0 and 255, and any further bytes are
                    // ignored.
                    frequency = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Log.v("BluetoothConn", "Read Frequency is " + frequency, context);
                    if (beaconInfo != null) {
                        beaconInfo.setFrequency(frequency);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.POWER_CHARACTERISTIC.toString())) {
                    int power;
                    power = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Log.v("BluetoothConn", "Read Power is " + power, context);
                    if (beaconInfo != null) {
                        beaconInfo.setPowerId(power);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.HARDWARE_CHARACTERISTIC.toString())) {
                    byte[] hardwareAsBytes = characteristic.getValue();
                    String hardware;
                    hardware = Utilities.convertHwVersion(hardwareAsBytes);
                    Log.v("BluetoothConn", "Read Hardware is " + hardware, context);
                    if (beaconInfo != null) {
                        beaconInfo.setHardwareVersion(hardware);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.FIRMWARE_CHARACTERISTIC.toString())) {
                    byte[] firmwareAsBytes = characteristic.getValue();
                    String firmware;
                    firmware = Utilities.convertFmVersion(firmwareAsBytes);
                    Log.v("BluetoothConn", "Read firmware is " + firmware, context);
                    if (beaconInfo != null) {
                        beaconInfo.setFirmwareVersion(firmware);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.EDDYSTONE_URL_UUID.toString())) {
                    // The first byte goes to returnScheme. The remaining bytes, from offset 1 for
                    // length − 1, go to extractUrlandExtension, and the two strings are joined.
                    // copyOfRange(…, 0, 1)[0] is the same byte as value[0]. For a 5-byte value,
                    // bytes 1 to 4 form the second part.
                    String encodedURL = BeaconFactory.returnScheme(Arrays.copyOfRange(characteristic.getValue(), 0, 1)[0])
                            + BeaconFactory.extractUrlandExtension(characteristic.getValue(), 1, characteristic.getValue().length - 1);
                    // \P{Print} strips non-printable characters from the logged copy only. The
                    // stored URL keeps them.
                    Log.v("BluetoothConn", "Read url is " + encodedURL.replaceAll("\\P{Print}", ""), context);
                    if (beaconInfo != null) {
                        beaconInfo.setEddystoneUrl(encodedURL);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.EDDYSTONE_NAMESPACE_UUID.toString())) {
                    // Namespace and instance are both stored as the byteArrayToHexString form of
                    // the whole value, with no length check.
                    String namespace = BluetoothOpUtils.byteArrayToHexString(characteristic.getValue());
                    Log.v("BluetoothConn", "Read namespace is " + namespace, context);
                    if (beaconInfo != null) {
                        beaconInfo.setNamespaceId(namespace);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.EDDYSTONE_INSTANCE_UUID.toString())) {
                    String instanceID = BluetoothOpUtils.byteArrayToHexString(characteristic.getValue());
                    Log.v("BluetoothConn", "Read intanceID is " + instanceID, context);
                    if (beaconInfo != null) {
                        beaconInfo.setInstanceId(instanceID);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.EDDY_PROFILE_UUID.toString())) {
                    int profileID = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Log.v("BluetoothConn", "Read profileID is " + profileID, context);
                    if (beaconInfo != null) {
                        beaconInfo.setProfileId(profileID);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.REVISION_UUID.toString())) {
                    int revision = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Log.v("BluetoothConn", "Read revision is " + revision, context);
                    if (beaconInfo != null) {
                        beaconInfo.setRevision(revision);
                    }
                } else if (characteristic.getUuid().toString().equals(BleCharacteristics.SYSID_CHARACTERISTIC.toString())) {
                    byte[] sysidAsBytes = characteristic.getValue();
                    String sysId;
                    sysId = Utilities.convertSysId(sysidAsBytes);
                    Log.v("BluetoothConn", "Read Sysid is " + sysId, context);
                    if (beaconInfo != null) {
                        beaconInfo.setSystemId(sysId);
                    }

                    // Ends the sync. Because the system id is queued last, every other queued
                    // characteristic has already been decoded into beaconInfo. This call runs
                    // before the queue advance below, so the device is already being disconnected
                    // when the final entry is dropped.
                    finishReadingCharacteristicsForDeviceSuccess(beaconInfo);
                }
                // Dropping the entry just read and clearing the flag before calling
                // readCharacteristic lets the next call work on what is left of the queue.
                // Reversing these steps would leave the completed entry at the front.
                mCharacteristicsList.remove(0);
                mReadingCharacteristic = false;
                readCharacteristic();
            }
        }

        // The sync only reads, so no write completions are expected here.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not used by the sync. The event is passed to the default
            // implementation.
            super.onCharacteristicChanged(gatt, characteristic);
        }
    };

    /**
     * Called when we are done reading the characteristics for the device
     *
     * @param beaconInfo beacon information
     */
    private void finishReadingCharacteristicsForDeviceSuccess(BeaconInfo beaconInfo) {
        // Everything runs inside one try. If any step throws, for example a null beaconInfo at
        // getId or a DAO failure, the later steps are skipped, the callback is never told, and the
        // exception is only logged.
        try {
            mReadingCharacteristic = false;
            // disconnect gatt
            disconnectDevice();

            // Persists that no sync is required, keyed by the record's id. The in-memory flags are
            // cleared next so the object matches the stored state.
            beaconDao.updateBeaconSyncFlag(beaconInfo.getId(), false);

            beaconInfo.setIsSyncRequired(false);
            beaconInfo.setAddedForSyncAfterConfig(false);

            // remove the sync command if the beacon is an iBeacon or Eddystone
            if (mBeaconConfigurator != null && (beacon instanceof IBeacon || beacon instanceof Eddystone)) {
                // Runs only when a configurator was supplied and beacon is one of the two handled
                // types.
                mBeaconConfigurator.removeCommand(beaconInfo, BeaconConfigurator.SYNC_COMMAND);
            }

            // The iBeacon view is checked first, matching connectToDevice. A record with neither
            // view is still marked as synced but is sent to no callback.
            if (beaconInfo.getIBeacon() != null) {
                beaconSyncCallback.sendIBeaconSysInfo(beaconInfo);
            } else if (beaconInfo.getEddystone() != null) {
                beaconSyncCallback.sendEddystoneSysInfo(beaconInfo);
            }

        } catch (Exception e) {
            // getMessage may be null. The exception object is passed along with it.
            Log.e("Exception", e.getMessage(), e);
        }
    }
}

/*
 * Writes a Base64 configuration to a beacon over Bluetooth LE as a chain of GATT steps, each
 * started from the callback of the step before. connectToDevice opens the link, and the callback
 * checks the device name against the account's list, discovers services, writes the connection
 * control characteristic and then writes the first 16 decoded bytes to the init characteristic.
 * The state and packetIndex fields, shared by the callback and sendConfig, then drive five 16-byte
 * writes to the transfer characteristic, one for each successful write callback. After the last
 * one the beacon's config flags are cleared, it is queued for sync, and continueWithSyncBeacon
 * takes over the same connection. A missing connection control service or characteristic, or a
 * missing config service, reports the device as failed and disconnects.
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
import android.util.Base64;

import com.welbezo.db.dao.interfaces.IBeaconDao;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.model.account.DeviceName;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.bluetooth.BleCharacteristics;
import com.welbezo.service.bluetooth.BluetoothOpUtils;
import com.welbezo.service.bluetooth.OpsOnCharacteristics;
import com.welbezo.service.config.BeaconConfigurator;
import com.welbezo.service.logging.Log;
import com.syvibex.Beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * mBluetoothGatt and the helpers called below but not declared here (disableScanningAfterDelay,
 * disconnectDevice, finishReadingCharacteristicsForDeviceFailed, continueWithSyncBeacon) come from
 * BleCommand or its supertypes.
 */
public class ConfigCommand extends BleCommand {

	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	private BeaconInfo beaconInfo;
	private OpsOnCharacteristics opsOnCharacteristics = new OpsOnCharacteristics();
	/**
	 * Base64 text of the whole configuration; it is decoded separately for the init write and for
	 * each transfer packet.
	 */
	private String configurationString;
	/**
	 * Starts at 0, which matches neither constant, so the transfer block in onCharacteristicWrite
	 * stays idle until the init write sets INIT_CHAR_WR and its callback then sets
	 * TRANSFER_CHAR_START.
	 */
	private int state;
	private static int INIT_CHAR_WR = 1;
	private static int TRANSFER_CHAR_START = 2;
	/**
	 * Index of the next transfer packet; sendConfig uses it for the byte offset and advances it
	 * after each write it requests.
	 */
	private int packetIndex;
	/**
	 * Used as the number of transfer packets: at 16 bytes each, indexes 0 to 4 cover decoded bytes
	 * 0 to 79.
	 */
	private static int PACKET_SIZE = 5;
	private IBeaconDao beaconDao;
	/**
	 * Set only in connectToDevice, which prefers the iBeacon view and falls back to the Eddystone
	 * view.
	 */
	private Beacon beacon;
	private BeaconConfigurator mBeaconConfigurator;
	private AccountOperations accountOperations;

	/**
	 * Only stores its collaborators, and nothing connects until connectToDevice is called;
	 * accountOperations may be null, in which case no name filter is applied.
	 */
	public ConfigCommand(BeaconInfo beaconInfo,
			BluetoothAdapter bluetoothAdapter, Context context,
			AccountOperations accountOperations, IBeaconDao beaconDao,
			String configurationString, BeaconConfigurator beaconConfigurator) {
		this.beaconInfo = beaconInfo;
		this.bluetoothAdapter = bluetoothAdapter;
		this.context = context;
		this.accountOperations = accountOperations;
		this.beaconDao = beaconDao;
		this.configurationString = configurationString;
		this.mBeaconConfigurator = beaconConfigurator;
	}

	@SuppressLint("NewApi")
	public void connectToDevice() {
		// Below API 18 nothing happens, so no callback ever fires for this command.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (beaconInfo.getIBeacon() != null)
				beacon = beaconInfo.getIBeacon();
			else
				beacon = beaconInfo.getEddystone();

			BluetoothDevice device = bluetoothAdapter
					.getRemoteDevice(beacon.getBluetoothAddress());
			// autoConnect is false, so the stack makes a direct connection attempt; every later
			// step runs from mGattCallback.
			device.connectGatt(context, false, mGattCallback);
		}
	}

	@SuppressLint("NewApi")
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			if (newState == BluetoothProfile.STATE_CONNECTED) {

				Log.v("BluetoothConn",
						"Connected to device with bluetooth address "
								+ gatt.getDevice().getAddress(), context);
				Log.d("ExecConfApp", "Connected to beacon", context);

				String deviceName = gatt.getDevice().getName();
				ArrayList<DeviceName> deviceNameList;

				// A null accountOperations is treated like an account with no names, so the device
				// is accepted.
				if (accountOperations != null)
					deviceNameList = accountOperations.getDeviceNameList();
				else
					deviceNameList = new ArrayList<DeviceName>();

				// An empty list means the account has no registered device names, so any device is
				// accepted. Otherwise one case-insensitive name match is enough, and the loop
				// keeps going after a match; a device with no name matches none and is let go.
				boolean beaconFromAccount = false;
				Log.d("DeviceName",
						"Device list is " + deviceNameList.size(), context);
				// checking devices only if there is registration with devices
				if (deviceNameList.size() > 0) {
					// start connect only if the name matches (case-insensitive)
					for (DeviceName deviceN : deviceNameList) {
						Log.d("DeviceName", "Beacon name is " + deviceName
								+ " from CMS is " + deviceN.name, context);
						if (deviceName != null && deviceName.toLowerCase().equals(
								deviceN.name.toLowerCase())) {
							Log.d("DeviceName", "Device name checked and OK",
									context);
							beaconFromAccount = true;
						}
					}
				} else
					beaconFromAccount = true;

				if (beaconFromAccount) {
					// Order matters: mBluetoothGatt must be set before sendConfig can use it, and
					// opsOnCharacteristics needs the gatt before the first characteristic write in
					// onServicesDiscovered.
					disableScanningAfterDelay();
					mBluetoothGatt = gatt;
					opsOnCharacteristics.setBluetoothGatt(gatt);
					opsOnCharacteristics.setmContext(context);
					gatt.discoverServices();
				} else
					gatt.disconnect();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				Log.v("BluetoothConn",
						"Disconnected from device with bluetooth address "
								+ gatt.getDevice().getAddress(), context);
				// Runs for every disconnect, including those this class requests after a failed
				// lookup; after close the gatt must not be used again.
				disconnectDevice();
				gatt.close();
			}
			else
			if (newState == BluetoothProfile.STATE_CONNECTING) {

				Log.v("BluetoothConn",
						"Connecting to device with bluetooth address "
								+ gatt.getDevice().getAddress(), context);
			}
			else
			if (newState == BluetoothProfile.STATE_DISCONNECTING) {

				Log.v("BluetoothConn",
						"Disconnecting to device with bluetooth address "
								+ gatt.getDevice().getAddress(), context);
			}

		}

		@SuppressLint("NewApi")
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {

				Log.v("BluetoothConn",
						"Services discovered. Current command is Config",
						context);

				Log.d("ExecConfApp", "BleCommand for beacon is CONFIG", context);

				BluetoothGattService service = gatt
						.getService(BleCharacteristics.ONYX_CONNECTION_CONTROL_SERVICE);

				if (service != null) {

					Log.d("ExecConfApp", "Connection control service is OK",
							context);

					Log.v("BluetoothConn",
							"Connection control service found", context);

					BluetoothGattCharacteristic connectionControlChar = service
							.getCharacteristic(BleCharacteristics.CONNECTION_CONTROL_CHARACTERISTIC);

					if (connectionControlChar != null) {

						Log.d("ExecConfApp", "Connection char is ok", context);

						// The result arrives in onCharacteristicWrite, which moves on to the
						// config service once this write succeeds.
						opsOnCharacteristics
								.writeConnectionControlCharacteristic(connectionControlChar);
					} else {

						Log.v("BluetoothConn",
								"keep alive characteristic not found",
								context);

						finishReadingCharacteristicsForDeviceFailed(gatt
								.getDevice().getAddress());
						gatt.disconnect();
					}
				} else {
					Log.e("BluetoothConn",
							"Keep alive characteristic not found", context);

					finishReadingCharacteristicsForDeviceFailed(gatt
							.getDevice().getAddress());
					gatt.disconnect();
				}

			} else {
				Log.e("BluetoothConn",
						"onServicesDiscovered failed with status "
								+ status, context);

				finishReadingCharacteristicsForDeviceFailed(gatt.getDevice()
						.getAddress());
			}

		}

		// Does nothing, since no step of this command reads a characteristic.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {

				// write start of config
				if (characteristic
						.getUuid()
						.toString()
						.equals(BleCharacteristics.CONNECTION_CONTROL_CHARACTERISTIC
								.toString())) {

					// now we write initial configuration on
					// WELBEZO_CONF_INIT_UUID characteristic

					Log.d("ExecConfApp", "Connection control char written",
							context);

					Log.v("BluetoothConn",
							"Connection control characteristic wrote successfully",
							context);

					BluetoothGattService confService = gatt
							.getService(BleCharacteristics.WELBEZO_CONF_SERV_UUID);

					if (confService != null) {

						Log.d("ExecConfApp",
								"Service for configuration found", context);
						Log.v("BluetoothConn", "Config service found",
								context);

						// writing initial config

						// now decode config string, and send first 16 bytes on
						// the WELBEZO_CONF_INIT_UUID

						byte[] configInit = Base64
								.decode(configurationString, Base64.DEFAULT);

						// A malformed configurationString makes Base64.decode throw
						// IllegalArgumentException inside this callback, before any init write.
						List<BluetoothGattCharacteristic> gattCharacteristicList = confService
								.getCharacteristics();

						// If no characteristic matches the init UUID, nothing is written and no
						// further write callback arrives, so the sequence stops here.
						for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristicList) {

							if (gattCharacteristic
									.getUuid()
									.toString()
									.equals(BleCharacteristics.WELBEZO_CONF_INIT_UUID
											.toString())) {

								Log.d("ExecConfApp",
										"Write on INIT Config char", context);

								// Set before the write so that the callback for this write is
								// recognised by the next branch.
								state = ConfigCommand.INIT_CHAR_WR;
								// copyOfRange pads with zeros when the decoded config is shorter
								// than 16 bytes, so a 10-byte config still sends 16 bytes, the
								// last 6 of them zero.
								opsOnCharacteristics
										.writeInitConfigCharacteristic(
												gattCharacteristic, Arrays
														.copyOfRange(configInit,
																0, 16));

							}

						}
					} else {

						Log.e("BluetoothConn",
								"Init config characteristic not found",
								context);

						finishReadingCharacteristicsForDeviceFailed(gatt
								.getDevice().getAddress());
						gatt.disconnect();
					}
				}

				// write on init config char finished - now start send packets...
				else if (characteristic
						.getUuid()
						.toString()
						.equals(BleCharacteristics.WELBEZO_CONF_INIT_UUID
								.toString())
						&& state == INIT_CHAR_WR) {
					if (status == BluetoothGatt.GATT_SUCCESS) {

						Log.d("ExecConfApp", "Init conf char written ok",
								context);

						Log.v("BluetoothConn", "Start Config..", context);

						state = TRANSFER_CHAR_START;
						// Starting at 0 means the first transfer packet begins again at byte 0,
						// the same bytes the init write carried.
						packetIndex = 0;
					}
				}
			}
			// Reached both right after the init write switches the state, which sends packet 0,
			// and after each later write succeeds, so every successful write callback drives the
			// next packet. A failed write sends nothing more, and the timeout drops the link.
			if (state == TRANSFER_CHAR_START && status == BluetoothGatt.GATT_SUCCESS) {
				// Trace: packets 0 to 4 each go out from the callback of the write before; the
				// callback for packet 4 sees packetIndex 5 and takes the finish branch.
				if (packetIndex < PACKET_SIZE) {

					Log.d("ExecConfApp", "Write part of config index "
							+ packetIndex, context);

					Log.v("BluetoothConn", "Sending packet " + packetIndex,
							context);

					sendConfig();

				} else {
					Log.d("ExecConfApp",
							"Config finished, sync beacon", context);

					Log.v("BluetoothConn", "Sent all packets", context);

					Log.d("ExecConf", "Config finished with gatt " + gatt,
							context);
					// finished writing config, mark the beacon for sync
					finishedApplyingConfigSuccess(beaconInfo);
					// and add in the sync list for future check
					mBeaconConfigurator.addNewSyncForBeacon(beaconInfo);
					// and remove the config parameters for this beacon
					mBeaconConfigurator.removeConfigForBeacon(beaconInfo);

					// Runs last, after the flags and both configurator queues are updated, and
					// passes on the gatt, which has not been closed.
					continueWithSyncBeacon(gatt);
				}

			}

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Only defers to the default handler; this command handles no notifications itself.
			super.onCharacteristicChanged(gatt, characteristic);
		}

	};

	// after the beacon is successfully configured, its config flags are
	// cleared and it is marked for sync after config
	private void finishedApplyingConfigSuccess(BeaconInfo beaconInfo) {

		// Only haveNewConfig is written through the DAO; the queue and sync-after-config flags
		// change only on this in-memory BeaconInfo.
		beaconInfo.setHaveNewConfig(false);
		beaconInfo.setAddedInConfigQueue(false);

		// we set this flags because we need to sync beacon after config
		beaconInfo.setAddedForSyncAfterConfig(true);

		//removing have new config flag in the db
		beaconDao.updateBeaconConfigFlag(beaconInfo.getId(), false);
	}

	@SuppressLint("NewApi")
	protected void sendConfig() {

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Log.v("BluetoothConn", "Discover config characteristic", context);
			// If the config service is missing, nothing is written and packetIndex does not
			// advance, so no further write callback drives the transfer.
			BluetoothGattService service = mBluetoothGatt
					.getService(BleCharacteristics.WELBEZO_CONF_SERV_UUID);

			if (service != null) {
				List<BluetoothGattCharacteristic> gattCharacteristicList = service
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristicList) {

					// The config string is decoded again for each characteristic in the list.
					byte[] confTrsfString = Base64.decode(configurationString,
							Base64.DEFAULT);

					if (gattCharacteristic
							.getUuid()
							.toString()
							.equals(BleCharacteristics.WELBEZO_CONF_TRSF_UUID
									.toString())) {

						// Packet n starts at byte n*16; for example packetIndex 3 sends bytes 48
						// to 63. The index advances only after a write to the transfer
						// characteristic is requested.
						opsOnCharacteristics
								.writeTransfConfigCharacteristic(
										gattCharacteristic,
										BluetoothOpUtils.mySubList(
												confTrsfString, packetIndex * 16,
												16));
						packetIndex++;

					}
				}
			}

		}
	}
}

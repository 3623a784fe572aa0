/*
 * Queues Bluetooth configuration and sync work per beacon and handles one entry per run on a
 * single scheduled thread. Each entry is a Quartet of beacon, server configuration (null until
 * fetched), retry count and command type; the add methods append an entry with count 0 unless a
 * matching one is already queued. A run picks the next entry round-robin: a config entry first
 * fetches its BeaconConfig through AccountApiManager, whose callback stores it and writes its
 * first config string with a ConfigCommand, while a sync entry starts a SyncCommand. Entries leave
 * once retries pass DROP_TRESHOLD, when the server has nothing to apply, or through the remove
 * methods.
 */
package com.welbezo.service.config;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.welbezo.db.dao.interfaces.IBeaconDao;
import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.AccountApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.callbacks.BeaconSyncCallback;
import com.welbezo.service.SyviBex;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.bluetooth.commands.BuzzCommand;
import com.welbezo.service.bluetooth.commands.ConfigCommand;
import com.welbezo.service.bluetooth.commands.SyncCommand;
import com.welbezo.service.logging.Log;
import com.welbezo.utilities.Quartet;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * BeaconConfigurator class will apply a configuration to a beacon
 * 
 */
public class BeaconConfigurator { 

	private static final String TAG = "BeaconConfigurator";

	/**
	 * Seconds between the end of one check run and the start of the next, as
	 * scheduleWithFixedDelay counts them.
	 */
	private static final int CHECK_PERIOD = 15;
	/**
	 * Seconds from construction to the first check run.
	 */
	private static final int INITIAL_DELAY = 5;
	/**
	 * Highest retry count still processed: counts start at 0, so an entry gets seven attempts
	 * (counts 0 to 6) and is dropped on the visit that finds 7.
	 */
	private static final int DROP_TRESHOLD = 6;

	/**
	 * Type codes stored in the fourth Quartet slot and compared in every lookup; checkConfigs
	 * neither runs nor removes an entry with any other value.
	 */
	public static final int CONFIG_COMMAND = 10;
	public static final int SYNC_COMMAND = 11;
	
	private WelbeZoApiManager mWelbeZoApiManager;
	private AccountApiManager mAccountApiManager;
	private SyviBex mSyviBex;
	private AccountOperations mAccountOperations;
	private IBeaconDao mBeaconDao;
	private BeaconSyncCallback mBeaconSyncCallback;
	
	// List containing Beacon, object command, retry count, command type
	private List<Quartet<BeaconInfo, Object, Integer, Integer>> commandsRetryArray = 
			Collections.synchronizedList(new ArrayList<Quartet<BeaconInfo, Object, Integer, Integer>>());
	
	private ConcurrentHashMap<String, AbstractMap.SimpleEntry<BeaconInfo, Integer>> syncRetryHash = new ConcurrentHashMap<>();
	
	// Bluetooth command variables
	private BluetoothManager mBluetoothManager;
	/**
	 * Each of these holds only the most recent command object; every buzz, config or sync call
	 * replaces it.
	 */
	private BuzzCommand buzzCommand;
	private ConfigCommand configCommand;
	private SyncCommand syncCommand;
	
	// command index used for round-robin execution
	private int commandIndex = 0;

	
	// Scheduled Executor to periodically run configuration checks 
	private ScheduledExecutorService sch = Executors.newScheduledThreadPool(1);

	/**
	 * 
	 * @param welbeZoApiManager
	 * @param syviBex
	 * @param accountOperations
     */
	public BeaconConfigurator(
	        WelbeZoApiManager welbeZoApiManager,
			SyviBex syviBex,
			AccountOperations accountOperations,
			IBeaconDao beaconDao,
			BeaconSyncCallback beaconSyncCallback) {
		mWelbeZoApiManager = welbeZoApiManager;
		mAccountApiManager = welbeZoApiManager.getAccountApiManager();
		mSyviBex = syviBex;
		mAccountOperations = accountOperations;
		mBeaconDao = beaconDao;
		mBeaconSyncCallback = beaconSyncCallback;
		
		// Catches everything because an exception escaping a scheduleWithFixedDelay task cancels
		// all of that task's later runs.
		Runnable checkBeaconConfigs = new Runnable() {
			
			@Override
			public void run() {
				try {
					checkConfigs();
				} catch (Exception e) {
					Log.e(TAG, "Exception in check beacon configs runnable", e);
				}
			}
		};
		
		// Checks start as soon as the object exists, and with a one-thread pool the scheduled runs
		// never overlap.
		sch.scheduleWithFixedDelay(checkBeaconConfigs, INITIAL_DELAY, CHECK_PERIOD, TimeUnit.SECONDS);
		Log.i(TAG, "BeaconConfigurator initialized", mSyviBex);
	}

	/**
	 * Ends the periodic checks. The service calls it when it is destroyed: a service created again
	 * sets up a configurator of its own.
	 */
	public void stopChecks() {
		// A run already in progress finishes, but no more runs start; queued commands stay in
		// memory.
		sch.shutdown();
	}
	
	/**
	 * Process the configuration/or sync list for beacons found in range
	 */
	public void checkConfigs() { 
		try { 
			
			// The list's own lock: a synchronized list guards single calls only, so iteration here
			// and in the add and remove methods must hold it to avoid
			// ConcurrentModificationException.
			synchronized (commandsRetryArray) {
				Log.d("ExecConf", "Check conf list of configs is " + commandsRetryArray, mSyviBex);
				
				for (Quartet<BeaconInfo, Object, Integer, Integer> entry : commandsRetryArray){
					BeaconInfo bi = entry.getA();
					int command = entry.getD();
					Log.d("ExecConf", "Check Config for beac iBeacon: " + bi.getMajor() + "/" + bi.getMinor() +
							", EddyStone: " + bi.getNamespaceId() + "/" + bi.getInstanceId() + " command " +
							(command == CONFIG_COMMAND ? " config " :  (command == SYNC_COMMAND) ? " sync " : ""), mSyviBex);
				}
				
				// Copy commands from retry array. This will avoid concurrent modification exceptions
				CopyOnWriteArrayList<Quartet<BeaconInfo, Object, Integer, Integer>> commandsList = 
						new CopyOnWriteArrayList<Quartet<BeaconInfo, Object, Integer, Integer>>(commandsRetryArray);
					
				
				// With an empty queue nothing runs, but commandIndex still advances in finally.
				// Otherwise the entry is commandIndex modulo size, e.g. index 7 with three entries
				// picks entry 1; removals shift later entries, so an entry may be skipped or
				// visited twice in a row.
				if (commandsList.size() > 0) {
					// Round-robin index
					int commandEntry = (commandIndex % commandsList.size()); 
					// The copy holds the same Quartet objects, so setC on this entry updates the
					// queued one, and remove(entry) finds it in commandsRetryArray.
					Quartet<BeaconInfo, Object, Integer, Integer> entry = commandsList.get(commandEntry);
					BeaconInfo beaconInfo = entry.getA();
					int command = entry.getD();
					
					// The retry count rises on every visit that does work, whether that visit
					// fetches the configuration or sends it.
					if (command == CONFIG_COMMAND) {
						BeaconConfig beaconConfig = (BeaconConfig) entry.getB();
						int configRetry = entry.getC();
						Log.d("ExecConf", "Config, number of retries " + configRetry, mSyviBex);
						
						// Check if number of retries exceed threshold
						if (configRetry <= DROP_TRESHOLD) {
							// If beacon config null, retrieve new config from server 
							if (beaconConfig == null) {
								Log.d("ExecConf", "No beacon config, request from CMS", mSyviBex);
								// Get new configs from server
								requestNewBeaconConfig(beaconInfo);
								// Counted before the reply arrives; if the request fails, the
								// entry simply asks again on its next turn, up to the threshold.
								entry.setC(configRetry + 1); 
								
							} else if (beaconConfig.configs != null) { 
								// A reply with an empty configs list means there is nothing to
								// apply, so the entry leaves the queue and the beacon's queue flag
								// is cleared.
								if (beaconConfig.configs.size() > 0) {
									Log.d("ExecConf", "Configs already retrieved from server", mSyviBex);
									
									// Apply unapplied configurations
									if (beaconConfig.status == BeaconConfig.UNAPPLIED) {
										Log.d("ExecConf", "Config is unapplied. Now will be applied", mSyviBex);
										// applyBeaconConfig sets the status back to UNAPPLIED at
										// its start, so each later visit to this entry sends the
										// configuration again until the entry is removed or its
										// retries run out.
										beaconConfig.status = BeaconConfig.PENDING;
										applyBeaconConfig(entry);
									}
									entry.setC(configRetry + 1);
								} else {
									// Remove commands without available config updates
									beaconInfo.setAddedInConfigQueue(false);
									commandsRetryArray.remove(entry);
								} 							
							} else {
								// Beacons without available config. Avoid retry
								beaconInfo.setAddedInConfigQueue(false);
								// Null configs, such as a reply without that field, are handled
								// like an empty list.
								commandsRetryArray.remove(entry);
							}
						} else {
							Log.d("ExecConf", "Number of retries exceeded, drop the command", mSyviBex);
							beaconInfo.setAddedInConfigQueue(false);
							commandsRetryArray.remove(entry);
						}
					} else if (command == SYNC_COMMAND) {
						// Sync entries keep no server data; each visit opens a new GATT connection
						// and counts one retry, up to the same threshold.
						int retryCount = entry.getC();
						Log.e("EDDY", "Intra in sync si retry : " + retryCount, mSyviBex);
						if (retryCount <= DROP_TRESHOLD) {
							syncBeacon(beaconInfo);
							entry.setC(retryCount+1);
						} else {
							// Unlike the config drops, this one clears no beacon flag.
							commandsRetryArray.remove(entry);
						}
						
					}
				}
			}
		} catch (Exception e) {
			// A failure such as a bad cast of the stored object ends only this run; the entry
			// stays queued.
			Log.e(TAG, "Exception in check configs" + e.getMessage(), e);
			e.printStackTrace();
		} finally {
			// Advances even after an exception, so an entry that keeps failing does not stop the
			// others from being visited.
			commandIndex++;
		}
		
	}
	
	
	/**
	 * remove specific command from list 
	 * @param beaconInfo
	 * @param commandType
	 */
	public void removeCommand(BeaconInfo beaconInfo, int commandType) {
		// Scans without the list lock and keeps the last match, so at most one entry, the latest
		// matching one, is removed; -1 means none matched.
		int position = -1;
		for (int i=0; i < commandsRetryArray.size(); i++) {
			Quartet<BeaconInfo, Object, Integer, Integer> command = commandsRetryArray.get(i);
			int cmd = command.getD();
			BeaconInfo bi = command.getA();
			if (cmd == commandType) {
				// The argument's firmware picks the rule: other versions match on major and minor
				// only, while 4.0.0 also accepts equal namespace and instance, or an equal
				// Eddystone URL after lowercasing; && binds tighter than ||, so these are three
				// alternatives.
				if(!"4.0.0".equals(beaconInfo.getFirmwareVersion())) {
					if (beaconInfo.getMajor()== bi.getMajor()&& beaconInfo.getMinor() == bi.getMinor()){
					position = i;
					}
				} else {
					if (beaconInfo.getMajor()== bi.getMajor() && beaconInfo.getMinor() == bi.getMinor()
							|| TextUtils.equals(beaconInfo.getNamespaceId(), bi.getNamespaceId())
							&& TextUtils.equals(beaconInfo.getInstanceId(), bi.getInstanceId())
							|| beaconInfo.getEddystoneUrl().toLowerCase().equals(bi.getEddystoneUrl().toLowerCase())
							&& !beaconInfo.getEddystoneUrl().toLowerCase().equals(null)
							&& !bi.getEddystoneUrl().equals(null)){
						position = i;
					}
				}
				
			}
			
		}
		
		if (position != -1) {
			// The int overload of remove, so this removes by index, not by object.
			commandsRetryArray.remove(position);
		}
	}
	
	/**
	 * Sync Bluetooth GATT command method.
	 * 
	 * @param beaconInfo
	 */
	public void syncBeacon(BeaconInfo beaconInfo) {
		// GATT commands need the Bluetooth LE API of Android 4.3 (API 18); on older systems the
		// call does nothing, though checkConfigs still counts the retry.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The BluetoothManager is looked up on each call and cached in the field.
			mBluetoothManager = (BluetoothManager) mSyviBex.getSystemService(Context.BLUETOOTH_SERVICE);
			syncCommand = new SyncCommand(beaconInfo, mBluetoothManager.getAdapter(),
					mSyviBex, mAccountOperations, mBeaconDao, mBeaconSyncCallback, this);
			syncCommand.connectToDevice();
		}
	}
	
	/**
	 * Apply beacon configuration using GATT Bluetooth command
	 * 
	 * @param beaconInfo
	 * @param configString
	 */
	public void configBeacon(BeaconInfo beaconInfo, String configString) {
		// Same API 18 guard; when applyBeaconConfig calls it, configString is the first
		// ConfigData.config from the server.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mBluetoothManager = (BluetoothManager) mSyviBex.getSystemService(Context.BLUETOOTH_SERVICE);
			configCommand = new ConfigCommand(beaconInfo, mBluetoothManager.getAdapter(), 
					mSyviBex, mAccountOperations, mBeaconDao, configString, this);
			configCommand.connectToDevice();
		}
	}
	
	/**
	 * Buzz beacon using GATT Bluetooth commands
	 * 
	 * @param beaconInfo
	 * @param buzzPattern
	 */
	public void buzzBeacon(BeaconInfo beaconInfo, short buzzPattern) {
		// A buzz is not queued: it connects at once and checkConfigs never retries it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mBluetoothManager = (BluetoothManager) mSyviBex.getSystemService(Context.BLUETOOTH_SERVICE);
			buzzCommand = new BuzzCommand(beaconInfo, mBluetoothManager.getAdapter(), 
					mSyviBex, buzzPattern, mAccountOperations);
			buzzCommand.connectToDevice();
		}
	}
	
	
	/**
	 * add a new beacon for config if necessary
	 * 
	 * @param beaconInfo
	 */
	public void addNewBeaconForConfig(BeaconInfo beaconInfo) {
		try {
			boolean commandFound = false;
			
			synchronized (commandsRetryArray) {
				// The list itself, as checkConfigs logs it: Gson cannot write the queued entries'
				// Bluetooth devices, and its exception lost every beacon added while another waited.
				Log.d("ExecConf", "ADD List of commands is " + commandsRetryArray, mSyviBex);
				// Looks for a CONFIG entry already queued for the same beacon; the argument's
				// firmware picks the rule.
				for (int i=0; i < commandsRetryArray.size(); i++) {
					Quartet<BeaconInfo, Object, Integer, Integer> command = commandsRetryArray.get(i);
					int cmd = command.getD();
					BeaconInfo bi = command.getA();
					if (cmd == CONFIG_COMMAND) {
						// For firmware other than 4.0.0, an iBeacon matches on major and minor;
						// otherwise an Eddystone matches on namespace and instance, or on its URL
						// ignoring case.
						if(!"4.0.0".equals(beaconInfo.getFirmwareVersion())) {
							if(beaconInfo.getIBeacon() != null){
								
								if (beaconInfo.getMajor()== bi.getMajor()
										&& beaconInfo.getMinor() == bi.getMinor()){
									Log.d("ExecConf", "Config found in list", mSyviBex);
									commandFound = true;
								}
							} else if (beaconInfo.getEddystone() != null){
								if(TextUtils.equals(beaconInfo.getNamespaceId(), bi.getNamespaceId())
										&& TextUtils.equals(beaconInfo.getInstanceId(), bi.getInstanceId())) {
									commandFound = true;
									
								} else if (beaconInfo.getEddystoneUrl().toLowerCase().equals(bi.getEddystoneUrl().toLowerCase())
										&& !beaconInfo.getEddystoneUrl().toLowerCase().equals(null)
										&& !bi.getEddystoneUrl().toLowerCase().equals(null)){
									commandFound = true;
								} 
							} 
						} else {
							// For firmware 4.0.0 only an iBeacon match counts, so a 4.0.0 beacon
							// without an iBeacon is never found as queued.
							if(beaconInfo.getIBeacon() != null){
								
								if (beaconInfo.getMajor()== bi.getMajor()
										&& beaconInfo.getMinor() == bi.getMinor()){
									Log.d("ExecConf", "Config found in list", mSyviBex);
									commandFound = true;
								}
							}
						}
					}
				}

			}
			
			if (!commandFound){
				Log.d("ExecConf", "Add config in list", mSyviBex);
				// A new entry has no configuration and count 0, so its first visit requests the
				// configuration from the server.
				commandsRetryArray.add(new Quartet<BeaconInfo, Object, Integer, Integer>(beaconInfo, null, 0, CONFIG_COMMAND));
				beaconInfo.setAddedInConfigQueue(true);
				// The queue flag is set both on the object and, by system id, in the database.
				mBeaconDao.updateBeaconIsConfigInQueue(beaconInfo.getSystemId(), true);
			} 
			

		} catch (Exception e) {
			// A failure, such as a null Eddystone URL during the comparison, is logged and the
			// beacon is not queued.
			Log.e(TAG, "Exception in add new beacon for config", e);
		}
	}

	/**
	 * add a new sync for beacon if necessary
	 * 
	 * @param beaconInfo
	 */
	public void addNewSyncForBeacon(BeaconInfo beaconInfo) {
		try {
			Log.d("EDDY", "Sync beacon " + beaconInfo.getMajor()+ "/" + beaconInfo.getMinor(), mSyviBex);
			Log.d("EDDY", "Sync beacon " + beaconInfo.getNamespaceId()+ "/" + beaconInfo.getInstanceId() + "/" , mSyviBex);
			boolean commandFound = false;
			synchronized (commandsRetryArray) {
				for (int i=0; i < commandsRetryArray.size(); i++) {
					Quartet<BeaconInfo, Object, Integer, Integer> command = commandsRetryArray.get(i);
					int cmd = command.getD();
					BeaconInfo bi = command.getA();
					if (cmd == SYNC_COMMAND) {
						// These rules mirror the config search with the firmware cases swapped:
						// other firmware matches iBeacons on major and minor only, while 4.0.0
						// also matches Eddystones by namespace and instance or by URL ignoring
						// case.
						if(!"4.0.0".equals(beaconInfo.getFirmwareVersion())) {
							if(beaconInfo.getIBeacon() != null){
								
								if (beaconInfo.getMajor()== bi.getMajor()
										&& beaconInfo.getMinor() == bi.getMinor()){
									commandFound = true;
								}
							} 
						} else {
							if(beaconInfo.getIBeacon() != null){
								
								if (beaconInfo.getMajor()== bi.getMajor()
										&& beaconInfo.getMinor() == bi.getMinor()){
									commandFound = true;
								}
							} else if (beaconInfo.getEddystone() != null){
								if(TextUtils.equals(beaconInfo.getNamespaceId(), bi.getNamespaceId())
										&& TextUtils.equals(beaconInfo.getInstanceId(), bi.getInstanceId())) {
									commandFound = true;
									
								} else if (beaconInfo.getEddystoneUrl().toLowerCase().equals(bi.getEddystoneUrl().toLowerCase())
										&& !beaconInfo.getEddystoneUrl().toLowerCase().equals(null)
										&& !bi.getEddystoneUrl().toLowerCase().equals(null)){
									commandFound = true;
								} 
							}
						}
				}
				}

			}
			
			if (!commandFound){
				Log.d("EDDY", "Add sync in queue " + beaconInfo.getMajor()+ "/" + beaconInfo.getMinor(), mSyviBex);
				// Sync entries set no queue flag and write nothing to the database.
				commandsRetryArray.add(new Quartet<BeaconInfo, Object, Integer, Integer>(beaconInfo, null, 0, SYNC_COMMAND));
			} else {
				Log.d("EDDY", "Sync already in queue " + beaconInfo.getMajor()+ "/" + beaconInfo.getMinor(), mSyviBex);
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception new sync for beacon", e);
		}
	}
	
	/**
	 * Request the new beacon CMS configuration
	 * 
	 * @param beaconInfo
	 */
	private void requestNewBeaconConfig(final BeaconInfo beaconInfo) {
		try {
			// A beacon with neither identity sends no request, yet checkConfigs still counts each
			// attempt, so its entry is dropped once the retries run out.
			if (beaconInfo.getIBeacon() != null || beaconInfo.getEddystone() != null) {
				// The request is asynchronous; the callback looks the entry up again by beacon,
				// since the queue may have changed in the meantime.
				mWelbeZoApiManager.executeRequest(mAccountApiManager.getBeaconConfigs(
						beaconInfo.getSystemId(), new Callback<BeaconConfig>() {

							@Override
								public void success(
										BeaconConfig beaconConfigResponse,
										Response response) {
								Log.d("ApplyConfig", "Config received from server is " + beaconConfigResponse, mSyviBex);
								
								// Get beacon configuration index from list
								int commandIndex = getCommandEntry(beaconInfo, CONFIG_COMMAND);
								
								// The size check covers a removal between the lookup and the get;
								// the reply is dropped when its entry has left the queue.
								if (commandIndex != -1 && commandIndex < commandsRetryArray.size()) {
									// Get beacon config entry and update it
									Quartet<BeaconInfo, Object, Integer, Integer> commandEntry = commandsRetryArray.get(commandIndex);
									// Storing the reply is what lets later checkConfigs visits see
									// a non-null configuration.
									commandEntry.setB(beaconConfigResponse);
									
									//apply a beacon configuration
									applyBeaconConfig(commandEntry);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								// A failed request only prints, so the entry's configuration stays
								// null and its next visit asks again.
								error.printStackTrace();
							}
						}));	
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in request new beacon config", e);
		}
	}
	
	/**
	 * get a specific command entry inside the list for a beacon
	 * 
	 * @param beaconInfo
	 * @return
	 */
	private int getCommandEntry(BeaconInfo beaconInfo, int commandType) {
		// Returns the index of the first matching entry of the given type, or -1; it reads without
		// the list lock, so the caller checks the index against the size.
		int commandIndex = -1;
		for (int i=0; i< commandsRetryArray.size(); i++) {
			Quartet<BeaconInfo, Object, Integer, Integer> commandEntry = commandsRetryArray.get(i);
			Integer ct = commandEntry.getD();
			if (ct.intValue() == commandType) {
				BeaconInfo bi = commandEntry.getA();
				// An account's beacons share their namespace, and iBeacons have none: the namespace
				// matches only with the instance, and a missing one matches nothing.
				if(!"4.0.0".equals(bi.getFirmwareVersion())) {
					if ((bi.getMajor()== beaconInfo.getMajor() && bi.getMinor() == beaconInfo.getMinor())
						|| (bi.getNamespaceId() != null && TextUtils.equals(bi.getNamespaceId(), beaconInfo.getNamespaceId())
						&& TextUtils.equals(bi.getInstanceId(), beaconInfo.getInstanceId()))) {
						commandIndex = i;
						break;
					}
				} else {
					// Firmware 4.0.0 also requires equal profile ids for Eddystone matches, and
					// accepts an equal URL ignoring case.
					if ((bi.getMajor()== beaconInfo.getMajor() && bi.getMinor() == beaconInfo.getMinor())
							|| (bi.getNamespaceId() != null && TextUtils.equals(bi.getNamespaceId(), beaconInfo.getNamespaceId()) &&
							bi.getProfileId() == beaconInfo.getProfileId() &&
							TextUtils.equals(bi.getInstanceId(), beaconInfo.getInstanceId()))
							|| (bi.getEddystoneUrl() != null && bi.getEddystoneUrl().equalsIgnoreCase(beaconInfo.getEddystoneUrl()) &&
							bi.getProfileId() == beaconInfo.getProfileId())) {
							commandIndex = i;
							break;
						}

				}
			}
		}
		return commandIndex;
	}
	
	/**
	 * apply new configuration from CMS for a specific beacon
	 * 
	 * @param command
	 */
	private void applyBeaconConfig(final Quartet<BeaconInfo, Object, Integer, Integer> command) {
		IBeacon beacon =null;
		Eddystone eddystone = null;
		try {
			// A bad cast or a null here is caught below, so the entry just waits for its next
			// turn.
			final BeaconConfig beaconConfig = (BeaconConfig) command.getB();
			// Set before any branch, so the status never stays PENDING once this method has run.
			beaconConfig.status = BeaconConfig.UNAPPLIED;
			final BeaconInfo beaconInfo = command.getA();
			Integer integerRetry = command.getC();

			// With neither identity nothing is sent: the inner branch can only assign null, so the
			// status stays UNAPPLIED.
			if (beaconInfo.getIBeacon() == null && beaconInfo.getEddystone() == null) {
				if (beaconInfo.getIBeacon() == null) {
					beacon = beaconInfo.getIBeacon();
				} else if (beaconInfo.getEddystone() == null) {
					eddystone = beaconInfo.getEddystone();
				}

				if (beacon == null && eddystone == null) {
					beaconConfig.status = BeaconConfig.UNAPPLIED;
				} else {
					Log.d("ApplyConfig", "Config can be applied", mSyviBex);
				}

			} else {
				Log.v("CFX", "Config can be applied. Config is " +beaconConfig.configs  + " for beacon " + beaconInfo.getEddystoneUrl(), mSyviBex);

				// Only the first ConfigData is written; any further entries in configs are
				// ignored.
				if (beaconConfig.configs != null && beaconConfig.configs.size() > 0) {
					// Apply beacon config
					configBeacon(beaconInfo,
							beaconConfig.configs.get(0).config);
					Log.v("ApplyConfig", "Config is" + beaconConfig.configs.get(0).config, mSyviBex);
				}

			}

		} catch (Exception e) {
			Log.e(TAG, "Exception in apply beacon config", e);
		}
	
	}
	
	/**
	 * Remove a config entry from the configuration list for a specific beacon
	 * @param beaconInfo
	 */
	public void removeConfigForBeacon(BeaconInfo beaconInfo) {
		Log.d("ExecConf", "Remove List of configs " + commandsRetryArray, mSyviBex);
		
		// Removes every matching CONFIG entry, not just the first, through the iterator so the
		// loop stays valid; the queued beacon's firmware picks the rule.
		synchronized (commandsRetryArray) {
			for (Iterator<Quartet<BeaconInfo, Object, Integer, Integer>> iterator = commandsRetryArray.iterator(); iterator.hasNext();) {
				Quartet<BeaconInfo, Object, Integer, Integer> config = iterator.next();
				int command = config.getD();
				BeaconInfo bi = config.getA();

				// Other firmware matches on major and minor, on namespace and instance, or on URL
				// ignoring case; 4.0.0 drops the URL rule.
				if(!"4.0.0".equals(bi.getFirmwareVersion())) {
					if ((bi.getMajor() == beaconInfo.getMajor() && bi.getMinor() == beaconInfo.getMinor()
							&& command == CONFIG_COMMAND)

							|| (bi.getNamespaceId() != null && TextUtils.equals(bi.getNamespaceId(), beaconInfo.getNamespaceId())
							&& TextUtils.equals(bi.getInstanceId(), beaconInfo.getInstanceId()) && command == CONFIG_COMMAND)
							|| (bi.getEddystoneUrl() != null && bi.getEddystoneUrl().equalsIgnoreCase(beaconInfo.getEddystoneUrl()) && command == CONFIG_COMMAND)) {

						// Config removed from queue, mark the beacon to be synced again
						iterator.remove();
						// The flags go on the queued BeaconInfo, which need not be the object
						// passed in.
						bi.setAddedInConfigQueue(false);
						bi.setAddedForSyncAfterConfig(true);
					}
				} else {
					if ((bi.getMajor() == beaconInfo.getMajor() && bi.getMinor() == beaconInfo.getMinor()
							&& command == CONFIG_COMMAND)

							||

							(bi.getNamespaceId() != null && TextUtils.equals(bi.getNamespaceId(), beaconInfo.getNamespaceId())
							&& TextUtils.equals(bi.getInstanceId(), beaconInfo.getInstanceId()) && command == CONFIG_COMMAND)) {

						// Config removed from queue, mark the beacon to be synced again
						iterator.remove();
						bi.setAddedInConfigQueue(false);
						bi.setAddedForSyncAfterConfig(true);
					}
				}
			}
			
			
			Log.d("ExecConf", "List of configs is the following " + commandsRetryArray, mSyviBex);
		}
	}
	
	/**
	 * find a beacon in the map
	 * @param major
	 * @param minor
	 * @param uuid
	 * @return
	 */
	private IBeacon findBeaconInMap(int major, int minor, String uuid){
		// Returns the IBeacon of the first map entry with equal major and minor and a uuid equal
		// ignoring case, or null when nothing matches or the scan throws, e.g. on a null uuid.
		IBeacon beacon = null;
		try {
			Map<String, BeaconInfo> beaconMap = mSyviBex.getBeaconMap();
			
			for (Map.Entry<String, BeaconInfo> beaconEntry : beaconMap.entrySet()) {
				BeaconInfo beaconInfo = beaconEntry.getValue();
				if ((beaconInfo.getMajor() == major && beaconInfo.getMinor() == minor 
						&& beaconInfo.getUuid().toLowerCase().equals(uuid.toLowerCase()))) {
					// Return iBeacon
					beacon = beaconInfo.getIBeacon();
					break;
				}
				
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in find beacon in map", e);
		}
		return beacon;
	}
	
	private Eddystone findEddystoneInMap(String namespaceID, String instanceID, String systemId) {
		// Matches on namespace and instance together, or on system id ignoring case, and the first
		// match wins; returns null when nothing matches or the scan throws.
		Eddystone eddystone = null;
		try {
			Map<String, BeaconInfo> beaconMap = mSyviBex.getBeaconMap();

			for (Map.Entry<String, BeaconInfo> beaconEntry : beaconMap.entrySet()) {
				BeaconInfo beaconInfo = beaconEntry.getValue();
				if ((TextUtils.equals(beaconInfo.getNamespaceId(), namespaceID) && TextUtils.equals(beaconInfo.getInstanceId(), instanceID))
						|| (beaconInfo.getSystemId().toLowerCase().equals(systemId.toLowerCase()))) {
					// Return Eddystone
					eddystone = beaconInfo.getEddystone();
					break;
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in find beacon in map", e);
		}
		return eddystone;
	}
	
	/**
	 * Obtain a beacon key id
	 * @param beaconInfo
	 * @return
	 */
	private String getBeaconId(BeaconInfo beaconInfo) {
		// The parts are joined without separators, e.g. major 1, minor 23 and uuid "ab" give
		// "123ab"; this fallback is returned only if building the key throws.
		String beaconId = "invalidBeaconId";
		try {
			beaconId = String.valueOf(beaconInfo.getMajor()) + String.valueOf(beaconInfo.getMinor()) + beaconInfo.getUuid(); 
		} catch (Exception e) {
			Log.e(TAG, "Exception in getBeaconId", e);
		}
		return beaconId;
	}
	
	
}

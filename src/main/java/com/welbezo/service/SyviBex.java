/*
 * Android background service that takes ranged beacon batches, runs each beacon from the account
 * through a per-beacon flow, and reacts to network, Bluetooth and BLE stack health events.
 * onCreate builds the shared dependency holder, the command and flow factories and the Bluetooth
 * receiver. onStartCommand then either runs a command sent as an intent or, after a system
 * restart, reloads stored credentials and reinitializes. Batches arrive through RangeListener or
 * the broadcast receiver and both end in onBeaconsRangedInRegion. One beacon map is shared by
 * reference with both factories, and entries unseen for 10 seconds are pruned from it here at most
 * every 30 seconds.
 */
package com.welbezo.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.service.bluetooth.BleStackHealth;
import com.welbezo.service.bluetooth.BleStackHealthListener;
import com.welbezo.service.bluetooth.BluetoothStateReceiver;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.core.commands.CommandsFactory;
import com.welbezo.service.core.flow.Flow;
import com.welbezo.service.core.flow.FlowFactory;
import com.welbezo.service.interfaces.NetworkStateListener;
import com.welbezo.service.logging.Log;
import com.welbezo.service.monitoring.RegionsListener;
import com.syvibex.Beacon;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;
import com.syvibex.Region;
import com.syvibex.client.RangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SyviBex extends Service implements RangeListener, NetworkStateListener, BleStackHealthListener {

    /**
     * Seconds between bursts of beacon-activity logging; see logBeaconActivity.
     */
    private static final int BEACON_ACTIVITY_LOG_INTERVAL = 30;
    /**
     * Has two roles in logBeaconActivity: batches of this many beacons or more are summarized
     * instead of listed, and a burst ends once more than this many lines have been logged.
     */
    private static final int LOG_ACTIVITY_TRESHOLD = 10;

    private ServiceDependencyInit serviceDependencyInit;
    private BluetoothStateReceiver mBluetoothReceiver;

    /**
     * Minimum seconds between prunes of mBeaconMap; lastBeaconsCheck starts at construction, so
     * the first prune comes at least 30 s after the service object is created.
     */
    protected final int BEACONS_CHECK_INTERVAL = 30;
    protected long lastBeaconsCheck = new Date().getTime();

    /**
     * Seconds after its last sighting before an entry holding an IBeacon is dropped from
     * mBeaconMap.
     */
    protected final int BEACON_UNSEEN_PERIOD = 10;
    private boolean isNetworkConnected = false;

    /**
     * The same instance is handed to CommandsFactory and FlowFactory, so replacing this reference
     * would leave the factories working on a map that is no longer pruned.
     */
    private HashMap<String, BeaconInfo> mBeaconMap = new HashMap<>();
    private CommandsFactory commandsFactory;
    private FlowFactory flowFactory;

    /**
     * Region and tag callbacks passed into ServiceDependencyInit; exits send visit analytics,
     * entries are only logged, and tag entries and exits go to the content delivery mechanism.
     */
    private RegionsListener regionsListener = new RegionsListener() {
        @Override
        public void onExitRegion(Region region) {
            Log.i("BeaconActivity", "Exit region " + region.getUniqueId(), SyviBex.this);
            serviceDependencyInit.getAnalyticsManager().sendVisitData(region);
        }

        @Override
        public void onEnterRegion(Region region) {
            Log.i("BeaconActivity", "Enter region " + region.getUniqueId(), SyviBex.this);

        }

        @Override
        public void onEnterTag(Integer tagId) {
            serviceDependencyInit.getContentDeliverMechanism().entryTriggerForTag(tagId);
        }

        @Override
        public void onExitTag(Integer tagId) {
            serviceDependencyInit.getContentDeliverMechanism().exitTriggerForTag(tagId);
        }

    };

    /**
     * Start of the current quiet period; together with logActivityIndex it limits activity logs to
     * bursts.
     */
    private Date beaconActivityLogDate = new Date();
    private int logActivityIndex = 0;

    /**
     * Only stored and returned here; whoever registers the beacon receiver records that through
     * setBeaconReceiver.
     */
    private boolean isReceiverRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // regionsListener is a field initializer, so it is already built when it is handed over
        // here.
        serviceDependencyInit = ServiceDependencyInit.getInstance(this, regionsListener);
        serviceDependencyInit.setup();
        mBluetoothReceiver = new BluetoothStateReceiver(this);
        // The receiver gets this service and is registered for adapter state changes; onDestroy
        // unregisters it.
        this.registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Both factories receive the same mBeaconMap, so commands and flows work on the entries
        // that checkForUnseenBeacons later removes.
        commandsFactory = new CommandsFactory(serviceDependencyInit, mBeaconMap);
        flowFactory = new FlowFactory(mBeaconMap, serviceDependencyInit);

    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs the level; no memory is released.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.i("SDKFlow", "Memory level is " + level, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs only on API 18 and above, the same bound under which onStartCommand sets
        // up ranging.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.i("SDKFlow", "SyviBex -> SDK Service is destroyed", this);
            this.unregisterReceiver(mBluetoothReceiver);
            serviceDependencyInit.getiBeaconManager().removeRangeListener(this);
            serviceDependencyInit.getiBeaconManager().unBind(this);
            this.unregisterReceiver(serviceDependencyInit.getNetworkStateReceiver());
            this.unregisterReceiver(serviceDependencyInit.getLocationManager().getGeofenceEventsReceiver());
            serviceDependencyInit.getBeaconConfigurator().stopChecks();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TargetVersion", "Device OS Version is " + android.os.Build.VERSION.SDK_INT, this);

        // Below API 18 the service does nothing and asks not to be restarted; from 18 up it
        // returns START_STICKY, so a system restart arrives with a null intent, which is handled
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // setup runs on every start command, not only in onCreate.
            serviceDependencyInit.setup();

            if (null != intent) {
                // Intents without extra_action are accepted but ignored.
                if (intent.hasExtra("extra_action")) {
                    Command command = commandsFactory.getCommand(intent);
                    // The factory returns null for an action it has no case for (initSDK's 21
                    // among them); such an intent runs no command.
                    if (command != null) {
                        command.execute(intent);
                    }
                }
            } else {
                // Restarted by the system without an intent
                serviceDependencyInit.setup();
                // Stored credentials are loaded into the API manager before initialize(false)
                // runs.
                this.setupWebServiceCredentials();
                serviceDependencyInit.initialize(false);
                serviceDependencyInit.getiBeaconManager().toBackground(this);
            }

            return START_STICKY;
        }

        return START_NOT_STICKY;
    }

    /**
     * Rebuilds AuthData from preferences; with nothing stored, the mode comes from the
     * CLIENT_SECRET_BASED default, the demo token is null, and client id and secret are the
     * placeholder strings from SyviBexSharedPref.
     */
    private void setupWebServiceCredentials() {
        SyviBexSharedPref syviBexSharedPref = serviceDependencyInit.getSyviBexSharedPref();

        String demoToken = syviBexSharedPref.loadDemoToken();
        AuthenticationMode authenticationMode = syviBexSharedPref.loadAuthenticationMode();
        String clientId = syviBexSharedPref.getClientID();
        String secret = syviBexSharedPref.getSecret();

        AuthData authData = new AuthData();
        authData.setAuthenticationMode(authenticationMode);
        authData.setClientId(clientId);
        authData.setSecret(secret);
        authData.setDemoToken(demoToken);
        serviceDependencyInit.getWelbeZoApiManager().setAuthData(authData);
    }

    @Override
    public void onBeaconsRangedInRegion(List<Beacon> beacons, Region region) {
        // A null list is ignored entirely; an empty list still logs, updates region activity and
        // counts as an empty scan.
        if (beacons != null) {
            // Any exception is logged and swallowed, so the rest of this batch is skipped,
            // including later beacons, the broadcast and the map prune.
            try {
                logBeaconActivity(beacons, region);

                // Region activity gets every ranged beacon, before the batch is filtered to the
                // account.
                serviceDependencyInit.getRegionsMonitor().updateRegionActivity(region, beacons);
                if (beacons.size() > 0) {
                    // Empty results are counted for BLE stack health; any beacon ends the streak.
                    serviceDependencyInit.getBleStackHealth().resetEmptyScanCounter();
                    ArrayList<IBeacon> requestBeacons = new ArrayList<>();
                    // Only beacons from the account go through location, analytics and flows; the
                    // broadcast below still carries the full list.
                    ArrayList<Beacon> myBeacons = serviceDependencyInit.getBeaconOperations().beaconsFromMyAccount(beacons);

                    serviceDependencyInit.getLocationManager().onBeaconsFound(myBeacons, region);
                    serviceDependencyInit.getAnalyticsManager().updateBeaconsTimingsForRegion(region, myBeacons);
                    for (Beacon beacon : myBeacons) {
                        if (beacon instanceof Eddystone) {
                            beacon.getProximity();
                        }

                        Flow flow = flowFactory.getFlow(beacon, region);
                        flow.loadBeacon();
                        flow.deliverContentBeaconDetected();
                        flow.deliverContentProximityChanged();

                        if(flow.isContentRequestNeeded()) {
                            // Only IBeacon instances may report a content request; any other type
                            // would throw here, and the catch below would end the batch.
                            requestBeacons.add((IBeacon) beacon);
                        }

                        flow.syncBeacon();
                        if (beacon instanceof Eddystone) {
                            flow.updateEddystoneData((Eddystone) beacon);
                        }
                        flow.tlmSync();

                        flow.configBeacon();

                        flow.sendRealtimeData();
                    }


                    // Account data is checked at most once per batch, and only when coupons are
                    // enabled and at least one beacon needed content.
                    if(isCouponsRetrievalEnabled() && requestBeacons.size() > 0) {
                        serviceDependencyInit.getAccountOperations().checkAccountData();
                    }

                    if (isBeaconsRetrievalEnabled()) {
                        // The action is this app's package name plus .content, so only receivers
                        // filtering on that exact action get the batch.
                        Intent intent = new Intent(getPackageName() + ".content");
                        intent.putExtra("tags_type", "beacon_type");
                        // The cast needs the incoming list to be an ArrayList of Parcelable
                        // beacons, which is what the broadcast receiver below passes in.
                        intent.putParcelableArrayListExtra("extra_ibeacons", (ArrayList<? extends Parcelable>) beacons);
                        sendBroadcast(intent);
                    }


                    // Pruning runs only after a non-empty batch; while nothing is ranged, stale
                    // entries stay in the map.
                    cleanUpBeaconsMap();
                } else {
                    serviceDependencyInit.getBleStackHealth().incrementEmptyScanCounter();
                }
            } catch (Exception e) {
                Log.e("Exception", "Exception in onBeaconsRangedInRegion ", e);
                e.printStackTrace();
            }

        }
    }


    /**
     * Logs in bursts: once 30 s have passed since beaconActivityLogDate, every call logs until
     * more than 10 have logged, and then the date resets. Example: starting at 0 s with one batch
     * per second, batches at 31 s through 41 s each log, the 11th raises the index to 11, the date
     * becomes 41 s, and the next log comes after 71 s.
     */
    private void logBeaconActivity(List<Beacon> beacons, Region region) {
        Date nowDate = new Date();
        Date eligibleDate = new Date(beaconActivityLogDate.getTime() + BEACON_ACTIVITY_LOG_INTERVAL * 1000);
        if (nowDate.compareTo(eligibleDate) > 0) {
            // Batches under 10 are listed in full; larger ones are summarized, and only that
            // summary carries the two retrieval flags, because the ternary's else branch holds the
            // flag text.
            Log.i("BeaconActivity", new StringBuilder()
                    .append("No of beacons found in region ")
                    .append(region.getProximityUuid())
                    .append(" is ")
                    .append(beacons.size())
                    .append(" -> ")
                    .append(beacons.size() < LOG_ACTIVITY_TRESHOLD ? beacons.toString() : " more than " + LOG_ACTIVITY_TRESHOLD + " beacons "
                            + " | Flag Beacon retrieval is " + isBeaconsRetrievalEnabled() + " | Flag Coupon retrieval is " + isCouponsRetrievalEnabled())
                    .toString(), this);
            logActivityIndex++;
            if (logActivityIndex > LOG_ACTIVITY_TRESHOLD) {
                beaconActivityLogDate = nowDate;
                logActivityIndex = 0;
            }
        }
    }

    private void cleanUpBeaconsMap() {
        long now = new Date().getTime();

        // Strictly more than 30000 ms must pass, so at exactly 30 s the prune waits for the next
        // batch.
        if (now - lastBeaconsCheck > BEACONS_CHECK_INTERVAL * 1000) {
            checkForUnseenBeacons();
            lastBeaconsCheck = now;
        }
    }

    /**
     * Clear unseen 'IBeacon' beacons from map.
     *
     * @see HashMap
     * @see BeaconInfo
     */
    public void checkForUnseenBeacons() {
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // map.
        Iterator<Map.Entry<String, BeaconInfo>> iterator = mBeaconMap.entrySet().iterator();
        long now = new Date().getTime();
        while (iterator.hasNext()) {
            Map.Entry<String, BeaconInfo> beaconData = iterator.next();
            BeaconInfo beaconInfo = beaconData.getValue();
            // Entries without an IBeacon are never pruned. Example: last seen at 1000 ms with now
            // at 11001 ms gives 10001 > 10000, so the entry is removed; at 11000 ms it stays.
            if (beaconInfo.getIBeacon() != null && (now - beaconInfo.getLastSeenTime()) > BEACON_UNSEEN_PERIOD * 1000) {
                // The content mechanism is told before the entry leaves the map.
                serviceDependencyInit.getContentDeliverMechanism().onBeaconUnseen(beaconInfo);
                iterator.remove();
            }
        }
    }

    /**
     * Returns whether beacon retrieval is enabled in the stored preferences.
     *
     * @return true if beacon retrieval is allowed.
     */
    public boolean isBeaconsRetrievalEnabled() {
        return serviceDependencyInit.getSyviBexSharedPref().loadBeaconsFlag();
    }

    /**
     * Returns whether coupon retrieval is enabled in the stored preferences.
     *
     * @return true if coupon retrieval is allowed.
     */
    public boolean isCouponsRetrievalEnabled() {
        return serviceDependencyInit.getSyviBexSharedPref().loadCouponsFlag();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers reach the flows and the
     * pruning.
     */
    public HashMap<String, BeaconInfo> getBeaconMap() {
        return mBeaconMap;
    }

    public boolean isBeaconReceiverRegistered() {
        return isReceiverRegistered;
    }

    public void setBeaconReceiver(boolean isReceiverRegistered) {
        this.isReceiverRegistered = isReceiverRegistered;
    }

    public BroadcastReceiver getBeaconReceiver() {
        return receiver;
    }

    public void setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Feeds beacon batches sent as broadcasts into the same ranging path; this class does not
     * register it, and callers obtain it through getBeaconReceiver. A missing region extra arrives
     * as null.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("BeaconActivity", "Beacons received in SDK in BroadcastReceiver", context);
            ArrayList<Beacon> beacons = intent.getParcelableArrayListExtra("extra_ibeacons");
            Region region = intent.getParcelableExtra("extra_region");

            // A broadcast without the beacon extra is dropped here.
            if (beacons != null) {
                onBeaconsRangedInRegion(beacons, region);
            }
        }
    };


    @Override
    public void onNetworkConnected() {
        Log.i("SDKFlow", "Network connected.", this);
        // Stored location data is sent before the flag is set and a forced initialize runs.
        serviceDependencyInit.getLocationManager().sendStoredLocationInformation();
        isNetworkConnected = true;
        // Every reconnect forces reinitialization, while the restart path in onStartCommand passes
        // false.
        serviceDependencyInit.initialize(true);
    }

    @Override
    public void onNetworkDisconnected() {
        Log.w("SDKFlow", "Network disconnected.", this);
        isNetworkConnected = false;
    }

    @Override
    public void onBleStackEvent(int errorCode) {
        // Codes other than the two BLE stack events below are ignored.
        switch (errorCode) {
            case BleStackHealth.BLE_EVENT_EMPTY_SCANS:
                Log.e("SDKFlow", "Many empty scans occured in a short time. Possible due to a bluetooth stack crash. Event triggered.", this);
                serviceDependencyInit.getBleStackHealth().triggerEmptyScansEvent();
                break;
            case BleStackHealth.BLE_EVENT_INVALID_RSSI:
                Log.e("SDKFlow", "Many beacons with invalid rssi received in a short time. Event triggered.", this);
                serviceDependencyInit.getBleStackHealth().triggerInvalidRssiEvent();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBluetoothStateChanged(int bluetoothState) {
        // Only ON and OFF are handled; other states, such as turning on or turning off, do
        // nothing.
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_ON:
                Log.i("SDKFlow", "Bluetooth state changed to ON", this);
                // A stored true receive state means scanning was stopped on purpose, so turning
                // Bluetooth on does not restart it.
                if (!serviceDependencyInit.getSyviBexSharedPref().loadBeaconsRcvState()) {
                    if(isNetworkConnected()) {
                        Log.i("SDKFlow","Re-initialize sdk. Network + Bluetooth ON", this);
                        boolean FORCE_INIT = true;
                        serviceDependencyInit.initialize(FORCE_INIT);
                    } else {
                        Log.i("SDKFlow","Start scanner. Bluetooth ON. Network OFF", this);
                        boolean REBIND_SCANNER = false;
                        // Without a network only the proximity UUIDs are registered, with
                        // rebinding off; a later connection still runs initialize(true) through
                        // onNetworkConnected.
                        serviceDependencyInit.getUuidOperations().registerProximityUUDIDs(REBIND_SCANNER);
                    }
                } else {
                    Log.i("SDKFlow", "Stop scan is activated !", this);
                }
                break;
            case BluetoothAdapter.STATE_OFF:
                Log.i("SDKFlow", "Bluetooth state changed to OFF", this);
                // Turning Bluetooth off unregisters the same UUIDs that turning it on registers.
                serviceDependencyInit.getUuidOperations().unregisterProximityUUIDs();
                break;
        }
    }

    public boolean isNetworkConnected() {
        return isNetworkConnected;
    }
}

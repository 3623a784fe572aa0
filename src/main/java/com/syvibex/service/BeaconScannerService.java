/*
 * Runs an Android service that scans for Bluetooth LE beacons in timed cycles and reports the
 * results to registered client apps. Each cycle starts a scan only if the content provider holds
 * at least one ranging region. It stops the scan after the scan period, checks the collected
 * beacons against monitoring regions (exit, enter, state) and then ranging regions, and schedules
 * the next cycle after the between-scan period. Clients register through a Messenger keyed by
 * package name, with a flag telling whether they are in the foreground; any foreground client
 * selects the foreground periods, otherwise the background periods from settings apply. Results go
 * to the client's Messenger when one is stored, otherwise as a broadcast named after the package.
 */
package com.syvibex.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.welbezo.service.account.UUIDOperations;
import com.welbezo.service.logging.Log;
import com.syvibex.Beacon;
import com.syvibex.BeaconFactory;
import com.syvibex.Eddystone;
import com.syvibex.IBeacon;
import com.syvibex.IBeaconSettings;
import com.syvibex.Region;
import com.syvibex.dto.RegionDTO;
import com.syvibex.provider.IBeaconContract;
import com.syvibex.utils.ServiceUtils;
import com.radiusnetworks.bluetooth.BluetoothCrashResolver;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconScannerService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so isServiceRunning lets code in the same process
     * check the service without binding to it.
     */
    private static boolean sIsServiceRunning = false;
    /**
     * True from the moment startScanning passes its region check until stopScanning runs;
     * isDoingNothing reads it to decide whether a new cycle must be started.
     */
    private boolean mIsScanningGoing = false;

    /**
     * Returns the live map, not a copy; IncomingHandler and the process methods add, change and
     * remove entries through it.
     */
    public Map<String, AbstractMap.SimpleEntry<Messenger, Boolean>> getClients() {
        return mClients;
    }

    /**
     * All four times are milliseconds since the epoch; the last* pair records when scanning
     * actually started and ended, while nextScanStartTime and scanStopTime are targets that the
     * schedule methods poll and setScanPeriods may move earlier.
     */
    private long lastScanStartTime = 0;
    private long lastScanEndTime = 0;
    private long nextScanStartTime = 0;
    private long scanStopTime = 0;
    /**
     * Used only until the first setScanPeriods call, which onStartCommand or a client registration
     * makes before the first cycle.
     */
    private long mScanPeriod = 1000l;
    private long mBetweenScanPeriod = 0l;
    @SuppressWarnings("unused")
    private int LOLLIPOP_INVALID_RSSI = 127;
    private BluetoothAdapter mBluetoothAdapter;
    private Messenger mMessenger;
    /**
     * Key is the client's package name; the value pairs its reply Messenger with a foreground
     * flag, set true on register and MSG_TO_FOREGROUND and false on MSG_TO_BACKGROUND.
     */
    private Map<String, AbstractMap.SimpleEntry<Messenger, Boolean>> mClients = new HashMap<String, AbstractMap.SimpleEntry<Messenger, Boolean>>();

    /**
     * Copy-on-write list, so loops in the process methods work on a snapshot and an add from the
     * scan callback during processing does not disturb them.
     */
    private List<Beacon> mScannedBeacons = new CopyOnWriteArrayList<Beacon>();

    /**
     * Appended to a client's package name to form the broadcast action, e.g. "com.example.app"
     * becomes "com.example.app.ibeacons".
     */
    private static final String BEACONS_INTENT_SUFFIX = ".ibeacons";
    private BluetoothCrashResolver mCrashResolver;
    private BeaconScannerService instance;

    private Handler mRunnableHandler;
    /**
     * Static count kept equal to mClients.size() after every register, unregister or dead-client
     * removal; stopScanning consults it.
     */
    private static int numberOfClients = 0;

    private static final ParcelUuid UID_SERVICE = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
    private static final byte[] NAMESPACE_FILTER =      new byte[]{0x00, 0x00, (byte)0xd8, (byte)0x9b, (byte)0xed, 0x6e, 0x13, 0x0e, (byte)0xe5, (byte)0xcf, 0x1b, (byte)0xa1, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] NAMESPACE_FILTER_MASK = new byte[]{   -1,   0,   -1, (byte) -1,   -1,   -1,   -1,   -1, (byte) -1, (byte) -1,   -1,   -1,    0,    0,    0,    0,    0,    0};

    private static final byte[] TLM_FILTER =            new byte[]{0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] TLM_FILTER_MASK =       new byte[]{  -1,   -1,    0,    0,    0,    0,    0,    0,    0,    0,    0,    0,    0,    0};
    private static final byte TYPE_UID = (byte) 0x00;
    private static final byte TYPE_URL = (byte) 0x10;
    private static final byte TYPE_TLM = (byte) 0x20;

    /**
     * Parses every advertisement; a parsed beacon is kept once per cycle (equals-based contains
     * check), and the crash resolver is told about every device, parsed or not.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Beacon beacon = BeaconFactory.fromScanData(scanRecord, rssi, device);

            if (beacon != null && !mScannedBeacons.contains(beacon)){
                mScannedBeacons.add(beacon);
            }
            mCrashResolver.notifyScannedDevice(device, this);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sIsServiceRunning = true;
        mRunnableHandler = new Handler();
        instance = this;
        mMessenger = new Messenger(new IncomingHandler(this));
        final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            mBluetoothAdapter = bluetoothManager.getAdapter();
            
        }

        // Started here and stopped in onDestroy, so it tracks devices for the whole life of the
        // service.
        mCrashResolver = new BluetoothCrashResolver(this);
        mCrashResolver.start();
        Log.i("SDKFlow", "Scanner service initialized - onCreate", this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isDoingNothing()) {
            setScanPeriods(IBeaconSettings.getBackgroundScanPeriod(BeaconScannerService.this),IBeaconSettings.getBackgroundBetweenScanPeriod(BeaconScannerService.this));
            startScanCycle();
        }
        return START_STICKY;
    }

    @SuppressWarnings("deprecation")
    private void startScanCycle() {
        startScanning();
        scanStopTime = (new Date().getTime() + mScanPeriod);
        scheduleScanStop();
    }

    @SuppressWarnings("deprecation")
    private void startScanning() {
        try {
            if (!getRegionsFromCursor(getRegions(IBeaconContract.Regions.MODE_RANGE)).isEmpty()) {
                if (mIsScanningGoing) {
                    return;
                }
                mIsScanningGoing = true;
                mScannedBeacons.clear();

                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
                lastScanStartTime = (new Date().getTime());
            }
        } catch (Exception e) {
            // Any failure during start, such as a missing adapter, leads to fetching the adapter
            // again from the system, so the next cycle can retry with it.
            final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

        }
    }

    // Re-checks at most once per second until the stop time is reached.
    private void scheduleScanStop() {
        // Polling rather than one long delay lets an earlier scanStopTime set by setScanPeriods
        // take effect within a second. For a stop 2500 ms away the waits are 1000, 1000 and 500
        // ms, and the next check calls finishScanCycle.
        final long millisecondsUntilStop = scanStopTime - (new Date().getTime() );
        if (millisecondsUntilStop > 0) {
            mRunnableHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleScanStop();
                }
            }, (millisecondsUntilStop > 1000) ? 1000 : millisecondsUntilStop);
        }
        else {
            finishScanCycle();
        }
    }

    @SuppressWarnings("deprecation")
    private void stopScanning() {
        try {
            if (mIsScanningGoing) {
                mIsScanningGoing = false;
                if (mBluetoothAdapter.isEnabled()){
                    if (numberOfClients <= 1){
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }
                lastScanEndTime = (new Date().getTime() );
            }
        } catch (Exception e) {
            Log.e("Scanner", "Stop scanning error.", e);
        }
    }

    private void scheduleScanStart() {
        // Polls the same way as scheduleScanStop: a start 1800 ms away waits 1000, then 800 ms,
        // then begins a new cycle.
        final long millisecondsUntilStart = nextScanStartTime - (new Date().getTime() );
        if (millisecondsUntilStart > 0) {
            mRunnableHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleScanStart();
                }
            }, (millisecondsUntilStart > 1000) ? 1000 : millisecondsUntilStart);
        }
        else {
            startScanCycle();
        }
    }



    /**
     * Stops scanning first so the results describe a closed window, processes them, then picks the
     * periods. Foreground defaults apply if any client is in the foreground, otherwise background
     * settings, and the next start is placed mBetweenScanPeriod after now.
     */
    private void finishScanCycle() {
        stopScanning();
        processIBeacons();
        if (!isInBackground()){
            setScanPeriods(ServiceUtils.DEFAULT_FOREGROUND_SCAN_PERIOD, ServiceUtils.DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD);
            nextScanStartTime = ((new Date().getTime()) + mBetweenScanPeriod);
            scheduleScanStart();
        } else {
            setScanPeriods(IBeaconSettings.getBackgroundScanPeriod(BeaconScannerService.this),IBeaconSettings.getBackgroundBetweenScanPeriod(BeaconScannerService.this));
            nextScanStartTime = (new Date().getTime() + mBetweenScanPeriod);
            scheduleScanStart();

        }
    }


    /**
     * Stores the new periods, and pulls a pending future start or stop earlier when the new period
     * would end sooner; it never pushes either later. Example: last end at 10000, pending start at
     * 70000, now 12000 and new between period 1000 give 11000, already past, so the next poll
     * starts a cycle at once.
     */
    protected void setScanPeriods(long scanPeriod, long betweenScanPeriod) {
        mScanPeriod = scanPeriod;
        mBetweenScanPeriod = betweenScanPeriod;
        long now = (new Date().getTime() );

        if (nextScanStartTime > now) {
            long proposedNextScanStartTime = (lastScanEndTime + betweenScanPeriod);
            if (proposedNextScanStartTime < nextScanStartTime) {
                nextScanStartTime = proposedNextScanStartTime;
            }
        }

        if (scanStopTime > now) {
            long proposedScanStopTime = (lastScanStartTime + scanPeriod);
            if (proposedScanStopTime < scanStopTime) {
                scanStopTime = proposedScanStopTime;
            }
        }
    }

    /**
     * Exits are handled before enters and ranging; a ConcurrentModificationException is logged and
     * skips the remaining steps for this cycle only.
     */
    protected void processIBeacons() {
        try {
            processExpiredMonitorRegions();
            processMonitorRegions();
            processRangeRegions();
        } catch (ConcurrentModificationException e) {
            Log.e("Scanner","Process IBeacons " + e.getMessage(), this);
        }
    }

    /**
     * Handles two kinds of ranging region. A region whose proximity UUID equals ALL_UUIDS groups
     * every scanned beacon: iBeacons by proximity UUID, all Eddystone beacons under
     * "EddystoneBeacons". Each group goes to every client holding such a region. Any other region
     * gets the list of scanned beacons its own matchesBeacon accepts.
     */
    private void processRangeRegions() {
        try {
            boolean allUUIDsFlag = false;
            ArrayList<Messenger> clientsSubscribedToAllUUIDs = new ArrayList<Messenger>();
            List<RegionDTO> regionDTOs = getRegionsFromCursor(getRegions(IBeaconContract.Regions.MODE_RANGE));
            HashMap<String, ArrayList<Beacon>> beaconMap = new HashMap<String, ArrayList<Beacon>>();

            Map<RegionDTO, ArrayList<Beacon>> matchedRegionMap = new HashMap<RegionDTO, ArrayList<Beacon>>();
            // With no ranging regions in the provider, nothing is sent this cycle.
            if (regionDTOs.size() > 0) {
                for (RegionDTO region : regionDTOs) {
                    if (region.region != null) {
                        if (region.region != null && region.region.getProximityUuid() != null && region.region.getProximityUuid().equals(UUIDOperations.ALL_UUIDS)) {
                            allUUIDsFlag = true;
                            // Only a client with an entry in the map is collected, so an ALL_UUIDS
                            // region whose package never registered produces no message.
                            AbstractMap.SimpleEntry<Messenger, Boolean> client = getClients().get(region.packageName);
                            if (client != null) {
                                clientsSubscribedToAllUUIDs.add(client.getKey());
                            }
                            for (Beacon beacon : mScannedBeacons){
                                if (beacon instanceof IBeacon) {
                                    if (beaconMap.containsKey(((IBeacon) beacon).getProximityUuid())){
                                        ArrayList<Beacon> beaconsForRegion = beaconMap.get(((IBeacon) beacon).getProximityUuid());
                                        beaconsForRegion.add(beacon);
                                    } else {
                                        ArrayList<Beacon> beaconsForRegion = new ArrayList<Beacon>();
                                        beaconsForRegion.add(beacon);
                                        beaconMap.put(((IBeacon) beacon).getProximityUuid(),beaconsForRegion);
                                    }
                                } else if (beacon instanceof Eddystone) {
                                    if (beaconMap.containsKey("EddystoneBeacons")){
                                        ArrayList<Beacon> beaconsForRegion = beaconMap.get("EddystoneBeacons");
                                        beaconsForRegion.add(beacon);
                                    } else {
                                        ArrayList<Beacon> beaconsForRegion = new ArrayList<Beacon>();
                                        beaconsForRegion.add(beacon);
                                        beaconMap.put("EddystoneBeacons", beaconsForRegion);
                                    }
                                }
                            }
                            // Skips the per-region matching, so an ALL_UUIDS region never appears
                            // in matchedRegionMap.
                            continue;
                        } else {
                            ArrayList<Beacon> beacons = new ArrayList<Beacon>();
                            for (Beacon beacon : mScannedBeacons) {
                                if (region.region.matchesBeacon(beacon))
                                    beacons.add(beacon);
                            }
                            // Stored even when empty, so a client receives a range message with an
                            // empty beacon list when nothing matched.
                            matchedRegionMap.put(region, beacons);
                        }
                    }
                }

                for (RegionDTO regionDTO : matchedRegionMap.keySet()) {
                    ArrayList<Beacon> regionBeacons = matchedRegionMap.get(regionDTO);

                    Bundle rangedBundle = new Bundle();
                    rangedBundle.putParcelable("extra_region", regionDTO.region);
                    rangedBundle.putParcelableArrayList("extra_beacons", regionBeacons);
                    rangedBundle.putInt("extra_action", ServiceUtils.MSG_ON_RANGE_BEACONS);

                    Message range = Message.obtain(null, ServiceUtils.MSG_ON_RANGE_BEACONS);
                    range.setData(rangedBundle);

                    // A registered client with a Messenger gets a message; one registered without
                    // a Messenger gets a broadcast instead. A package with no entry gets nothing.
                    AbstractMap.SimpleEntry<Messenger, Boolean> client = getClients().get(regionDTO.packageName);
                    if (client != null) {
                        Messenger messenger = client.getKey();
                        if (messenger != null) {
                            try {
                                messenger.send(range);
                            } catch (DeadObjectException e) {
                                e.printStackTrace();
                                getClients().remove(regionDTO.packageName);
                                numberOfClients = getClients().size();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final Intent broadcastIntent = new Intent(regionDTO.packageName + BEACONS_INTENT_SUFFIX);
                            broadcastIntent.putExtras(rangedBundle);
                            sendBroadcast(broadcastIntent);
                        }
                    }

                }

                if (allUUIDsFlag) {
                    Iterator<Map.Entry<String, ArrayList<Beacon>>> it = beaconMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, ArrayList<Beacon>> entry = it.next();
                        // The group key fills the first two constructor arguments and the other
                        // two are null, so clients can tell groups apart by that key.
                        Region region = new Region(entry.getKey(), entry.getKey(), null, null);
                        ArrayList<Beacon> beaconsInRegion = entry.getValue();

                        Bundle rangedBundle = new Bundle();
                        rangedBundle.putParcelable("extra_region", region);
                        rangedBundle.putParcelableArrayList("extra_beacons", beaconsInRegion);
                        rangedBundle.putInt("extra_action", ServiceUtils.MSG_ON_RANGE_BEACONS);

                        Message range = Message.obtain(null, ServiceUtils.MSG_ON_RANGE_BEACONS);
                        range.setData(rangedBundle);

                        for (Messenger messenger : clientsSubscribedToAllUUIDs) {
                            if (messenger != null) {
                                try {
                                    messenger.send(range);
                                } catch (DeadObjectException e) {
                                    e.printStackTrace();
                                    // The list holds Messengers, not package names, so every map
                                    // entry whose Messenger equals the dead one is removed by
                                    // iterator.
                                    for (Iterator<AbstractMap.SimpleEntry<Messenger, Boolean>> clients = getClients().values().iterator(); clients.hasNext(); ) {
                                        if (messenger.equals(clients.next().getKey())) {
                                            clients.remove();
                                        }
                                    }
                                    numberOfClients = getClients().size();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            Log.e("Scanner", "Process range region error", e);
        }
    }

    /**
     * A monitoring region counts as matched when at least one scanned beacon fits it. For matched
     * rows the inside flag and last-seen time are written back, and enter is sent only when
     * markInside returns true. Afterwards every monitoring region, matched or not, gets a
     * state-determined update.
     */
    private void processMonitorRegions() {
        Uri CONTENT_URI = ServiceUtils.getContentUri(this);
        List<RegionDTO> regionDTOs = getRegionsFromCursor(getRegions(IBeaconContract.Regions.MODE_MONITOR));
        List<RegionDTO> matchedRegions = new ArrayList<RegionDTO>();
        
        for (RegionDTO region : regionDTOs) {
            for (Beacon beacon : mScannedBeacons) {
                if (region.region.matchesBeacon(beacon)) {
                    matchedRegions.add(region);
                    // Stops at the first matching beacon so each region is added only once.
                    break;
                }
            }
        }

        for (RegionDTO regionDTO : matchedRegions) {
            if (regionDTO.monitorState != null) {
                if (regionDTO.monitorState.markInside())
                    sendMonitorUpdate(ServiceUtils.MSG_ON_ENTER, regionDTO);
                ContentValues values = new ContentValues();
                values.put(IBeaconContract.Regions.COLUMN_IS_INSIDE, regionDTO.monitorState.isInside());
                values.put(IBeaconContract.Regions.COLUMN_LAST_SEEN_TIME, regionDTO.monitorState.getLastSeenTime());
                getContentResolver().update(CONTENT_URI, values, "_id = ?", new String[] { regionDTO.id });
            }
        }

        for (RegionDTO regionDTO : regionDTOs) {
            sendMonitorUpdate(ServiceUtils.MSG_ON_STATE_DETERMINED, regionDTO);
        }
    }

    /**
     * For each monitoring row whose state reports newly outside, writes inside = 0 to the provider
     * and sends an exit update; one ContentValues is reused because it holds the same value for
     * every row.
     */
    private void processExpiredMonitorRegions() {
        Uri CONTENT_URI = ServiceUtils.getContentUri(this);
        List<RegionDTO> regionDTOs = getRegionsFromCursor(getRegions(IBeaconContract.Regions.MODE_MONITOR));
        ContentValues values = new ContentValues();
        values.put(IBeaconContract.Regions.COLUMN_IS_INSIDE, 0);
        for (RegionDTO regionDTO : regionDTOs) {
            if (regionDTO.monitorState != null &&regionDTO.monitorState.isNewlyOutside()) {
                getContentResolver().update(CONTENT_URI, values, "_id = ?", new String[] { regionDTO.id });
                sendMonitorUpdate(ServiceUtils.MSG_ON_EXIT, regionDTO);
            }
        }
    }

    private void sendMonitorUpdate(int action, RegionDTO regionDTO) {
        Bundle rangedBundle = new Bundle();
        rangedBundle.putParcelable("extra_region", regionDTO.region);
        if (action == ServiceUtils.MSG_ON_STATE_DETERMINED){
            // Only state-determined updates carry a state: 1 when the monitor state exists and is
            // inside, otherwise 0.
            rangedBundle.putInt("extra_region_state", (regionDTO.monitorState != null && regionDTO.monitorState.isInside() ) ? 1 : 0);
        }

        Message message = Message.obtain(null, action);
        message.setData(rangedBundle);

        AbstractMap.SimpleEntry<Messenger, Boolean> client = getClients().get(regionDTO.packageName);
        // Unlike ranging, an unregistered package still gets a broadcast here; "extra_action" is
        // added only on that path because a Message already carries the action in its what field.
        Messenger messenger = client != null ? client.getKey() : null;
        if (messenger != null) {
            try {
                messenger.send(message);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                getClients().remove(regionDTO.packageName);
                numberOfClients = getClients().size();
            }  catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            final Intent broadcastIntent = new Intent(regionDTO.packageName + BEACONS_INTENT_SUFFIX);
            rangedBundle.putInt("extra_action", action);
            broadcastIntent.putExtras(rangedBundle);
            sendBroadcast(broadcastIntent);
        }

    }

    private boolean isInBackground() {
        // Returns true when no client is flagged foreground, which includes an empty client map.
        boolean res = true;
        for (Map.Entry<String, AbstractMap.SimpleEntry<Messenger, Boolean>> e : getClients().entrySet()) {
            if (e.getValue().getValue()) {
                res = false;
                return false;
            }
        }
        return res;
    }

    private boolean isDoingNothing() {
        return (!mIsScanningGoing);
    }

    public static boolean isServiceRunning() {
        return sIsServiceRunning;
    }

    /**
     * Selects provider rows whose mode column equals the given mode; the returned cursor may be
     * null, and closing it falls to getRegionsFromCursor.
     */
    private Cursor getRegions(int mode) {
        Uri CONTENT_URI = ServiceUtils.getContentUri(this);
        String[] args = {String.valueOf(mode)};
        Cursor cursor = getContentResolver().query(CONTENT_URI, null, IBeaconContract.Regions.COLUMN_MODE + " = ?", args, null);
        return cursor;
    }

    /**
     * Builds one RegionDTO per row and closes the cursor on both the empty and non-empty paths; a
     * null cursor yields an empty list.
     */
    private ArrayList<RegionDTO> getRegionsFromCursor(Cursor cursor) {
        ArrayList<RegionDTO> regions = new ArrayList<RegionDTO>();

        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                } else {

                do {
                    regions.add(new RegionDTO(cursor));
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return regions;
    }

    /**
     * Holds the service through a WeakReference so a queued message does not keep the service
     * object reachable. Each message must carry a Bundle in obj; messages without one are ignored.
     */
    static class IncomingHandler extends Handler {
        private Gson gson = new Gson();
        private final WeakReference<BeaconScannerService> mIBeaconService;

        public IncomingHandler(BeaconScannerService beaconScannerService) {
            mIBeaconService = new WeakReference<BeaconScannerService>(beaconScannerService);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = (Bundle) msg.obj;
            BeaconScannerService iBeaconService = mIBeaconService.get();
            if (bundle != null) {
                // Sets the class loader so Region parcelables inside the bundle can be
                // unparcelled.
                bundle.setClassLoader(Region.class.getClassLoader());
                String packageName = bundle.getString("app_package_name_extra");
                switch (msg.what) {
                    case ServiceUtils.MSG_REGISTER_CLIENT:
                        // Registration replaces any earlier entry for the same package and marks
                        // it foreground, so foreground periods apply at once. The client's
                        // background between-scan period is stored per package, and a cycle starts
                        // if none is running.
                        iBeaconService.getClients().put(packageName, new AbstractMap.SimpleEntry<Messenger, Boolean>(msg.replyTo, true));
                        iBeaconService.setScanPeriods(ServiceUtils.DEFAULT_FOREGROUND_SCAN_PERIOD, ServiceUtils.DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD);
                        Log.i("Scanner","Client registered with package name "+packageName+" number of clients connected is "+iBeaconService.getClients().size(),iBeaconService);
                        numberOfClients = iBeaconService.getClients().size();
                        long mBgBetweenScanPeriod = bundle.getLong("extra_background_between_scan_period");
                        IBeaconSettings.setBackgroundBetweenScanPeriod(iBeaconService, mBgBetweenScanPeriod, packageName);
                        if (iBeaconService.isDoingNothing()){
                            iBeaconService.startScanCycle();
                        }
                        break;
                    case ServiceUtils.MSG_UNREGISTER_CLIENT:
                        iBeaconService.getClients().remove(packageName);
                        numberOfClients = iBeaconService.getClients().size();
                        // After a removal leaves no foreground client, background periods from
                        // settings are applied and a cycle is started if idle.
                        if (iBeaconService.isInBackground()) {
                            iBeaconService.setScanPeriods(IBeaconSettings.getBackgroundScanPeriod(iBeaconService),IBeaconSettings.getBackgroundBetweenScanPeriod(iBeaconService));
                            if (iBeaconService.isDoingNothing()){
                                iBeaconService.startScanCycle();
                            }
                        }
                        break;

                    case ServiceUtils.MSG_HEART_BEAT_REQUEST:
                        Bundle outboundBundle = new Bundle();
                        // Echoes the sender's timestamp back to that client's Messenger; a failed
                        // send is only printed, and the client is not removed here.
                        long heartBeatTimestamp = bundle.getLong("extra_heart_beat_timestamp");
                        outboundBundle.putLong("extra_heart_beat_timestamp",heartBeatTimestamp);
                        Log.i("Scanner","Heart beat request received. Heart beat timestamp is "+heartBeatTimestamp,iBeaconService);
                        Message heartbeatResponse = Message.obtain(null, ServiceUtils.MSG_HEART_BEAT_RESPONSE);
                        heartbeatResponse.setData(outboundBundle);
                        AbstractMap.SimpleEntry<Messenger, Boolean> client = iBeaconService.getClients().get(packageName);
                        if (client != null) {
                            Messenger messenger = client.getKey();
                            if (messenger != null) {
                                try {
                                    messenger.send(heartbeatResponse);
                                } catch (DeadObjectException e) {
                                    e.printStackTrace();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                    case ServiceUtils.MSG_TO_BACKGROUND:
                        Log.i("Scanner","Client "+packageName+" moved to background",iBeaconService);
                        Map<String, AbstractMap.SimpleEntry<Messenger, Boolean>> clients = iBeaconService.getClients();
                        AbstractMap.SimpleEntry<Messenger, Boolean> entry = clients.get(packageName);
                        if (entry != null) {
                            // SimpleEntry.setValue changes the stored entry in place; the put
                            // stores the same object again.
                            entry.setValue(false);
                            clients.put(packageName, entry);
                        }
                        break;
                    case ServiceUtils.MSG_TO_FOREGROUND:
                        Log.i("Scanner","Client "+packageName+" moved to foreground",iBeaconService);
                        Map<String, AbstractMap.SimpleEntry<Messenger, Boolean>> clientMap = iBeaconService.getClients();
                        AbstractMap.SimpleEntry<Messenger, Boolean> clientEntry = clientMap.get(packageName);
                        if (clientEntry != null) {
                            clientEntry.setValue(true);
                            clientMap.put(packageName, clientEntry);
                        }
                        break;
                    case ServiceUtils.MSG_SET_BACKGROUND_BETWEEN_SCAN_PERIOD:
                        // Only stores the period; it takes effect the next time background periods
                        // are read from settings.
                        mBgBetweenScanPeriod = bundle.getLong("extra_background_between_scan_period");
                        System.out.println("BBS Background between scan " + mBgBetweenScanPeriod);
                        IBeaconSettings.setBackgroundBetweenScanPeriod(iBeaconService, mBgBetweenScanPeriod, packageName);
                        break;
                }

                super.handleMessage(msg);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w("Scanner", "Onyx scanner is destroyed", this);
        sIsServiceRunning = false;
        mRunnableHandler.removeCallbacksAndMessages(null);
        mCrashResolver.stop();
        if (mIsScanningGoing) {
            stopScanning();
        }
        mBluetoothAdapter = null;
        getClients().clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same Messenger binder, so clients talk to the service only
        // through IncomingHandler messages.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}

/*
 * Keeps beacon UUIDs and Eddystone namespaces in local storage through a DAO and turns them into
 * regions for the region monitor and the beacon scanner. New lists arrive through
 * setupIBeaconUuids and setupEddystoneUuids; only the UUID path re-registers regions and restarts
 * ranging at once, while namespaces are picked up the next time registerProximityUUDIDs runs.
 * Ranging starts only when Bluetooth is on and the shared-preference beacons flag is set, and each
 * start first stops every region already ranged. The SyviBex service serves as the Context, the
 * range listener and the owner of the beacon receiver that is unregistered after registration.
 */
package com.welbezo.service.account;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Build;

import com.welbezo.db.dao.RealmUUIDDao;
import com.welbezo.db.dao.interfaces.IUUIDDao;
import com.welbezo.model.RegionActivity;
import com.welbezo.rest.model.account.EddystoneNamespace;
import com.welbezo.rest.model.account.IBeaconUUID;
import com.welbezo.service.SyviBex;
import com.welbezo.service.SyviBexSharedPref;
import com.welbezo.service.logging.Log;
import com.welbezo.service.monitoring.RegionsMonitor;
import com.syvibex.Region;
import com.syvibex.client.IBeaconManager;

import java.util.ArrayList;

public class UUIDOperations {

    /**
     * Region identifier ranged when no UUIDs are stored, so the scanner still has one region to
     * range.
     */
    public static String ALL_UUIDS = "e87397b7-0565-4570-baa9-9df33566a060";
    /**
     * Reassigned on each isBluetoothTurnedOn call rather than set in the constructor.
     */
    private BluetoothManager mBluetoothManager;
    /**
     * Passed to beaconManager.bind by registerUuidsForScanner; stays false unless setRebindScanner
     * changes it.
     */
    private boolean rebindScanner = false;
    private IUUIDDao uuidDao;
    private SyviBex onyxService;
    private SyviBexSharedPref syviBexSharedPref;
    private RegionsMonitor regionsMonitor;
    private IBeaconManager beaconManager;

    public UUIDOperations(SyviBex onyxService, RegionsMonitor regionsMonitor, IBeaconManager beaconManager, SyviBexSharedPref syviBexSharedPref) {
        this.onyxService = onyxService;
        uuidDao = new RealmUUIDDao(onyxService);
        this.regionsMonitor = regionsMonitor;
        this.beaconManager = beaconManager;
        this.syviBexSharedPref = syviBexSharedPref;
    }

    /**
     * Uses only the UUIDs already stored, with no server call, so regions can be registered at
     * startup from earlier data.
     */
    public void initialize(){
        try {
            Log.i("SDKFlow", "Account Manager -> quick data setup", onyxService);
            ArrayList<IBeaconUUID> beaconUUIDs = getProximityUUIDList();
            registerUuidsForScanner(beaconUUIDs);
        } catch (Exception e) {
      
             e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * A null list is logged and nothing is stored or registered; otherwise the list is saved and
     * the full stored list, not just the new one, is registered.
     */
    public void setupIBeaconUuids(ArrayList<IBeaconUUID> iBeaconUuids) {
        if (iBeaconUuids != null) {
            uuidDao.updateOrCreateIBeaconUUIDList(iBeaconUuids);
            ArrayList<IBeaconUUID> rangeUuids = getProximityUUIDList();
            registerUuidsForScanner(rangeUuids);
        } else {
            Log.w("SDKFlow", "Uuids not setup", onyxService);
        }

    }

    public ArrayList<IBeaconUUID> getProximityUUIDList() {
       return  uuidDao.fetchUUIDs();
    }

    public ArrayList<EddystoneNamespace> getEddystoneNamespaceList() {
       return  uuidDao.fetchEddystoneNamespaces();
    }

    /**
     * Each UUID becomes one region whose first two constructor arguments are both its identifier,
     * so two stored UUIDs give two RegionActivity entries. A null list logs an error and changes
     * nothing, and exceptions anywhere in this step are logged, not rethrown.
     */
    public void registerUuidsForScanner(ArrayList<IBeaconUUID> beaconUUIDs) {
        try{
        //Register uuids as regions. Each uuid will be registered as a region to monitor
        if (beaconUUIDs != null) {
            ArrayList<RegionActivity> regionActivityList = new ArrayList<>();
            for (IBeaconUUID uuid : beaconUUIDs) {
                regionActivityList.add(new RegionActivity(new Region(uuid.identifier, uuid.identifier, null, null)));
            }
            regionsMonitor.registerRegions(regionActivityList);

            //Set regions to be scanned
            registerProximityUUDIDs(isRebindScanner());

            //Unregister the receiver
            if (onyxService.isBeaconReceiverRegistered()) {
                // The flag is cleared before unregisterReceiver, and the check above avoids
                // unregistering a receiver that is not registered, which Android rejects with an
                // exception.
                onyxService.setBeaconReceiver(false);
                onyxService.unregisterReceiver(onyxService.getBeaconReceiver());
            }
        } else {
            Log.e("SDKFlow", "Uuids not registered", onyxService);
        }
        } catch (Exception e) {
      
             e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * Does nothing unless Bluetooth is on and the stored beacons flag is true. The listener is
     * added and the manager bound before any ranging call.
     */
    public void registerProximityUUDIDs(boolean rebindScanner) {
        if(isBluetoothTurnedOn()) {
            Log.i("SDKFlow", "Register scanner to listen for the following UUIDs " + getProximityUUIDList().toString(), onyxService);
            boolean receiveBeaconsFlag = syviBexSharedPref.loadBeaconsFlag();
            if (receiveBeaconsFlag) {
                beaconManager.addRangeListener(onyxService, onyxService);
                beaconManager.bind(onyxService, rebindScanner);
                try {
                    //Always unregister before monitoring, so if there are duplicate region, old region rules will be remove
                    for (Region region : beaconManager.getRangedRegions()) {
                        beaconManager.stopRangingBeaconsInRegion(region);
                    }
                    ArrayList<IBeaconUUID> proximityUUIDList = getProximityUUIDList();
                    // With three stored UUIDs, three regions are started; with zero stored UUIDs,
                    // only the single ALL_UUIDS region is started.
                    if (proximityUUIDList.size() > 0) {
                        for (IBeaconUUID uuid : getProximityUUIDList())
                        {
                            Region mEventRegion = new Region(uuid.identifier, uuid.identifier, null, null);
                            beaconManager.startRangingBeaconsInRegion(mEventRegion);
                        }
                    } else {
                        //No stored UUIDs: fall back to ranging the default ALL_UUIDS region
                        Region mEventRegion = new Region(ALL_UUIDS, ALL_UUIDS, null, null);
                        beaconManager.startRangingBeaconsInRegion(mEventRegion);
                    }
                    //register eddystone namespace
                    for (EddystoneNamespace eddystoneNamespace : getEddystoneNamespaceList()) {
                        Log.d("Namespace", "Eddystone namespace reg " + eddystoneNamespace.identifier, onyxService);
                        Region mEventRegion = new Region(eddystoneNamespace.identifier, eddystoneNamespace.identifier, null);
                        beaconManager.startRangingBeaconsInRegion(mEventRegion);
                    }
                } catch (Exception e) {
                    // A failure here leaves the listener added and the manager bound, with
                    // possibly only some regions ranged.
                    Log.e("SDKFlow", "Exception " + e.getMessage() + " in registerProximityUUDIDs", e);
                }

            }
        }
    }

    /**
     * Stops every ranged region, then removes the service as range listener; unlike registration
     * it does not check Bluetooth or the beacons flag.
     */
    public void unregisterProximityUUIDs() {
        Log.i("SDKFlow", "Unregister scanner from the following UUIDs list with size : " + beaconManager.getRangedRegions().size(), onyxService);
        for (Region region : beaconManager.getRangedRegions()) {
            beaconManager.stopRangingBeaconsInRegion(region);
        }
        beaconManager.removeRangeListener(onyxService);
    }

    public boolean isRebindScanner() {
        return rebindScanner;
    }

    public void setRebindScanner(boolean rebindScanner) {
        this.rebindScanner = rebindScanner;
    }

    /**
     * Only stores the namespaces; they are not ranged until registerProximityUUDIDs runs again.
     */
    public void setupEddystoneUuids(ArrayList<EddystoneNamespace> eddystoneUUIDs) {
        if (eddystoneUUIDs != null) {
            uuidDao.updateOrCreateEddystoneNamespaces(eddystoneUUIDs);
        } else {
            //eddystone namespaces not set
            Log.w("SDKFlow", "Uuids not setup", onyxService);
        }
    }

    public boolean isBluetoothTurnedOn() {
        // BluetoothManager needs API level 18, so older devices always report false. A null
        // adapter means the device has no Bluetooth and also gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothManager = (BluetoothManager) onyxService.getSystemService(onyxService.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}

/*
 * Tracks which registered beacon regions and beacon-linked tags are in range, and reports changes
 * to one RegionsListener. Scan results arrive through updateRegionActivity, which adds to each
 * region's beacon count. It also files every iBeacon found in the local Realm database under each
 * tag that beacon carries, calling onEnterTag the first time a tag appears. A single scheduler
 * thread runs checkRegionActivity and then checkTagActivity, which turn counts and timestamps into
 * region enter/exit and tag exit callbacks. A region must be passed to registerRegions before
 * updates for it affect its state.
 */
package com.welbezo.service.monitoring;

import com.welbezo.db.model.RBeacon;
import com.welbezo.db.model.RInteger;
import com.welbezo.db.schema.RLibraryModule;
import com.welbezo.model.RegionActivity;
import com.welbezo.model.TagActivity;
import com.welbezo.service.SyviBex;
import com.welbezo.service.logging.Log;
import com.syvibex.Beacon;
import com.syvibex.IBeacon;
import com.syvibex.Region;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RegionsMonitor {

    private static final String TAG = "RegionsMonitor";
    /**
     * Milliseconds of scan time allowed per registered region; registerRegions uses it to compute
     * EXPIRE_INTERVAL.
     */
    private static final int SCAN_INTERVAL_PER_REGION = 200;
    private static final int PROCESSING_TIME = 2;
    /**
     * A region with no new beacons is exited once its last sighting is more than 10 seconds older
     * than the check.
     */
    private static final int EXPIRE_TIME_FROM_NOW = -10;
    private static final int CHECK_PERIOD = 5;
    private static final int INITIAL_DELAY = 5;
    /**
     * Seconds a beacon sighting keeps a tag alive. It starts at 5 and is recomputed on every
     * registerRegions call.
     */
    private int EXPIRE_INTERVAL = 5;
    private SyviBex mSyviBex;
    private ScheduledExecutorService sch;
    private ArrayList<RegionActivity> registeredRegions = new ArrayList<>();
    /**
     * Maps a tag id to its activity. An entry is created on the tag's first sighting and removed
     * by checkTagActivity once all its beacons expire.
     */
    private ConcurrentHashMap<Integer, TagActivity> tagActivityHash = new ConcurrentHashMap<>();
    /**
     * Only the first getInstance call creates the monitor, so the listener and SyviBex passed then
     * are the ones used for good.
     */
    private static RegionsMonitor sInstance;
    private RegionsListener mRegionsListener;
    private RealmConfiguration realmConfiguration;

    private RegionsMonitor(RegionsListener regionsListener, SyviBex syviBex) {
        sch = Executors.newScheduledThreadPool(1);
        this.mRegionsListener = regionsListener;
        this.mSyviBex = syviBex;
        Log.i("SDKFlow", "Regions monitor initialized", mSyviBex);

        // Realm.init takes a Context, so the SyviBex object is passed as one.
        Realm.init(syviBex);
        // When the stored schema does not match, this database is deleted instead of migrated.
        // updateRegionActivity opens it once per iBeacon.
        realmConfiguration = new RealmConfiguration.Builder()
                .name("library.realm")
                .deleteRealmIfMigrationNeeded()
                .modules(new RLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build();


        Runnable checkRegions = new Runnable() {
            @Override
            public void run() {
                // Any exception is logged and swallowed, because an exception escaping run would
                // stop scheduleWithFixedDelay from running the task again.
                try {
                    checkRegionActivity();
                    checkTagActivity();
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage(), mSyviBex);
                }
            }
        };

        // With a fixed delay, each run starts 5 seconds after the previous run finishes, first
        // after 5 seconds.
        sch.scheduleWithFixedDelay(checkRegions, INITIAL_DELAY, CHECK_PERIOD, TimeUnit.SECONDS);     //repetitive check for regions activity
    }

    /**
     * Later calls return the existing monitor and ignore their arguments.
     */
    public static RegionsMonitor getInstance(RegionsListener regionsListener, SyviBex syviBex) {
        if (sInstance == null) {
            sInstance = new RegionsMonitor(regionsListener, syviBex);
            return sInstance;
        }

        return sInstance;
    }

    /**
     * Regions are matched by unique id against the already registered list only. Two new regions
     * with the same id in one call are therefore both added.
     */
    public synchronized void registerRegions(ArrayList<RegionActivity> regions) {
        ArrayList<RegionActivity> newRegionsFound = new ArrayList<>();
        for (RegionActivity ra : regions) {
            Boolean regionFound = false;
            for (RegionActivity rae : registeredRegions) {
                if (ra.getRegion().getUniqueId().equals(rae.getRegion().getUniqueId()))
                    regionFound = true;
            }
            if (!regionFound)
                newRegionsFound.add(ra);
        }
        registeredRegions.addAll(newRegionsFound);

        // Integer division. For example, 12 regions give 12*200/1000 = 2, plus 2 = 4 seconds, and
        // 3 regions give 600/1000 = 0, plus 2 = 2 seconds.
        EXPIRE_INTERVAL = registeredRegions.size() * SCAN_INTERVAL_PER_REGION / 1000 + PROCESSING_TIME;
    }

    /**
     * A non-empty beacon list refreshes the region's timestamp. Its size is added to the count
     * even when it is zero, and an unregistered region changes no region state. Tags are updated
     * either way.
     */
    public synchronized void updateRegionActivity(Region region, List<Beacon> iBeacons) {
        for (RegionActivity regionActivity : registeredRegions) {
            if (regionActivity.getRegion().getUniqueId().equals(region.getUniqueId())) {
                if (iBeacons.size() > 0)
                    regionActivity.setTimestamp(Calendar.getInstance());
                regionActivity.setNoOfBeacons(regionActivity.getNoOfBeacons() + iBeacons.size());
            }
        }

        for (Beacon beacon : iBeacons) {
            // Only iBeacons are matched to stored beacons, by major, minor and proximity UUID
            // together. Other beacon types count for the region only.
            if (beacon instanceof IBeacon) {
                IBeacon iBeacon = (IBeacon) beacon;
                Realm realm = Realm.getInstance(realmConfiguration);
                RBeacon rBeacon = realm.where(RBeacon.class).equalTo("major", iBeacon.getMajor()).equalTo("minor", iBeacon.getMinor()).equalTo("uuid", iBeacon.getProximityUuid()).findFirst();
                if (rBeacon != null) {
                    RealmList<RInteger> tags = rBeacon.getTagIds();
                    if (tags != null) {
                        for (RInteger tag : tags) {
                            // A tag already present just records this beacon for the region. A new
                            // tag is stored and reported through onEnterTag on the caller's thread
                            // while the monitor lock is held.
                            if (tagActivityHash.containsKey(tag.getValue())) {
                                TagActivity tagActivity = tagActivityHash.get(tag.getValue());
                                tagActivity.updateBeaconsHash(iBeacon, region);
                            } else {
                                TagActivity newTagActivity = new TagActivity(tag.getValue());
                                newTagActivity.updateBeaconsHash(iBeacon, region);
                                tagActivityHash.put(tag.getValue(), newTagActivity);
                                mRegionsListener.onEnterTag(tag.getValue());
                            }
                        }
                    }
                }
                realm.close();
            }
        }
    }

    /**
     * Runs on the scheduler thread under the same lock as updateRegionActivity.
     */
    public synchronized void checkRegionActivity() {
        Log.d("RegAct", "Check reg activity", mSyviBex);
        // Iterates over a copy of the registered list.
        CopyOnWriteArrayList<RegionActivity> regionActivitiesList = new CopyOnWriteArrayList<>(registeredRegions);

        Calendar regionExpireDate = Calendar.getInstance();
        regionExpireDate.add(Calendar.SECOND, EXPIRE_TIME_FROM_NOW);

        for (int i = 0; i < regionActivitiesList.size(); i++) {
            RegionActivity ra = regionActivitiesList.get(i);
            // Any beacons counted since the last check mean the region is inside. onEnterRegion
            // fires only on an OUTSIDE to INSIDE change, and the activity is reset for the next
            // cycle.
            if (ra.getNoOfBeacons() > 0) {
                // Callbacks fire only when the position changes.
                if (ra.getPosition() == RegionActivity.OUTSIDE) {
                    //onEnterRegion
                    mRegionsListener.onEnterRegion(ra.getRegion());
                }
                ra.resetActivity();
                ra.setPosition(RegionActivity.INSIDE);
                continue;
            }
            // A null timestamp means the region was never seen with beacons, so it is left as is.
            if (ra.getTimestamp() != null) {
                // For example, last seen 12 seconds ago: the expire mark is now minus 10 seconds,
                // which is later than the timestamp, so the region exits. onExitRegion fires only
                // if it was INSIDE.
                if (regionExpireDate.compareTo(ra.getTimestamp()) > 0) {
                    if (ra.getPosition() == RegionActivity.INSIDE) {
                        //on exit region
                        mRegionsListener.onExitRegion(ra.getRegion());
                    }
                    ra.setPosition(RegionActivity.OUTSIDE);
                    ra.resetActivity();
                }
            }
        }
    }

    /**
     * Removes beacon sightings older than EXPIRE_INTERVAL. For example, with a 4-second interval,
     * a beacon seen at t is dropped on the first check after t+4.
     */
    public synchronized void checkTagActivity() {
        try {
            //  go through hash, drop expired beacons and remove tags that have no beacons left
            Iterator<Map.Entry<Integer, TagActivity>> tagActivityIterator;
            tagActivityIterator = tagActivityHash.entrySet().iterator();

            // Tags are collected here and removed after the loop, not during iteration of the tag
            // map.
            ArrayList<Integer> tagActivityToDelete = new ArrayList<>();

            while (tagActivityIterator.hasNext()) {   //tagActivity level
                Map.Entry<Integer, TagActivity> tagActivityEntry = tagActivityIterator.next();

                Integer tagId = tagActivityEntry.getKey();
                TagActivity tagActivity = tagActivityEntry.getValue();
                HashMap<IBeacon, Calendar> beaconsHashForActivity = tagActivity.getBeaconsHash();

                Iterator<Map.Entry<IBeacon, Calendar>> beaconIterator = beaconsHashForActivity.entrySet().iterator();

                int oldNoOfBeacons = beaconsHashForActivity.size();
                while (beaconIterator.hasNext()) {  //beacon level
                    Map.Entry<IBeacon, Calendar> beaconEntry = beaconIterator.next();
                    Calendar beaconExpireDate = beaconEntry.getValue();
                    // The add works on a copy so the stored sighting time stays unchanged.
                    Calendar beaconExpireDateClone = (Calendar) beaconExpireDate.clone();
                    beaconExpireDateClone.add(Calendar.SECOND, EXPIRE_INTERVAL);
                    Calendar now = Calendar.getInstance();
                    if (now.after(beaconExpireDateClone)) {
                        beaconIterator.remove();
                    }
                }

                int currentNoOfBeacons = beaconsHashForActivity.size();
                // onExitTag fires only when this pass empties a tag that had beacons. A tag whose
                // map was already empty is neither reported nor removed.
                if (oldNoOfBeacons > 0 && currentNoOfBeacons == 0) {

                    mRegionsListener.onExitTag(tagId);
                    tagActivityToDelete.add(tagId);
                }
            }

            for (Integer tagKey : tagActivityToDelete) {
                tagActivityHash.remove(tagKey);
            }
        }catch (ConcurrentModificationException e){
            Log.v(TAG, "Concurrent modification exception occured", mSyviBex);
        }
    }
}

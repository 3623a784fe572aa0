/*
 * Collects per-region beacon proximity timings in memory and posts them to the analytics API, with
 * visit files on disk as a fallback. Scan results enter through updateBeaconsTimingsForRegion,
 * which keeps one TimingsMetrics per lowercased region key in timingsByRegion, and the dwell-time
 * methods read from that same map. The constructor starts a timer that runs PersistTimings every
 * minute over the shared map; it saves each open visit and uploads or deletes .visit files that no
 * longer match one. When its callback runs, sendVisitData either deletes the region's file after a
 * confirmed upload or saves the visit to disk, and in both cases then replaces the region's entry
 * with a fresh TimingsMetrics.
 */
package com.welbezo.service.analytics;

import com.google.gson.Gson;
import com.welbezo.model.analytics.BeaconTimings;
import com.welbezo.rest.AnalyticsApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.model.analytics.RealtimeData;
import com.welbezo.rest.model.analytics.RealtimeTiming;
import com.welbezo.rest.model.analytics.Timing;
import com.welbezo.rest.model.analytics.TimingsMetrics;
import com.welbezo.rest.model.response.TimingsResponse;
import com.welbezo.service.SyviBex;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.account.BeaconOperations;
import com.welbezo.service.logging.Log;
import com.syvibex.Beacon;
import com.syvibex.IBeacon;
import com.syvibex.Region;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Manages measurement and submission of analytics data to the Onyx cloudservice.
 *
 */
public class AnalyticsManager {
    /**
     * Single shared instance; getInstance creates it on the first call and returns it unchanged
     * afterwards.
     */
    private static AnalyticsManager sInstance;

    /**
     * Proximity codes handed to TimingsMetrics when measuring dwell time within a single proximity
     * band.
     */
    private static final int PROXIMITY_UNKNOWN = 0;
    private static final int PROXIMITY_IMMEDIATE = 1;
    private static final int PROXIMITY_NEAR = 2;
    private static final int PROXIMITY_FAR = 3;
    private PersistTimings persistTimings;
    private AccountOperations mAccountOperations;
    private BeaconOperations beaconOperations;
    private SyviBex mOnyxService;
    private WelbeZoApiManager mWelbeZoApiManager;
    private AnalyticsApiManager mAnalyticsApiManager;
	private Gson gson = new Gson();
    /**
     * Open visit per region, keyed by the lowercased proximity UUID. The same map object is handed
     * to PersistTimings, which reads it on the timer thread every minute, hence a concurrent map.
     */
    private ConcurrentHashMap<String, TimingsMetrics> timingsByRegion = new ConcurrentHashMap<String, TimingsMetrics>();
    /**
     * Delay between PersistTimings runs in milliseconds: 60000 ms is one minute.
     */
    private static final int PERSIST_VISIT_INTERVAL = 60000;

    private AnalyticsManager(SyviBex syviBex,
			AccountOperations accountOperations,
			WelbeZoApiManager welbeZoApiManager,
			BeaconOperations beaconOperations) {
        mOnyxService = syviBex;
        mAccountOperations = accountOperations;
        mWelbeZoApiManager = welbeZoApiManager;
        mAnalyticsApiManager = welbeZoApiManager.getAnalyticsApiManager();
        this.beaconOperations = beaconOperations;
        // PersistTimings receives this same map object, so it sees visits as they are added or
        // replaced here.
        this.persistTimings = new PersistTimings(timingsByRegion, this, mOnyxService.getApplicationContext());
         // java.util.Timer runs the task on its own background thread, first after 0 ms and then
         // every PERSIST_VISIT_INTERVAL.
         Timer visitTimer = new Timer();
        visitTimer.schedule(persistTimings, 0, PERSIST_VISIT_INTERVAL);
		Log.i("SDKFlow", "Analytics manager initialized", syviBex);
	}

    /**
     * Once an instance exists the arguments are ignored, so only the first call's dependencies are
     * used, and only that call starts the persistence timer.
     */
    public static AnalyticsManager getInstance(SyviBex syviBex, AccountOperations accountOperations, WelbeZoApiManager welbeZoApiManager, BeaconOperations beaconOperations) {
        if (sInstance != null) {
            return sInstance;
        } else {
            sInstance = new AnalyticsManager(syviBex, accountOperations, welbeZoApiManager, beaconOperations);
            return sInstance;
        }
    }

    /**
     * Records one Timing, holding the beacon's current proximity, for each beacon in the scan that
     * belongs to the current account, and creates the region's TimingsMetrics the first time the
     * region is seen. Any exception is logged and that scan is dropped.
     */
    public void updateBeaconsTimingsForRegion(Region region, List<Beacon> beacons) {
        try {
            // Keyed by the lowercased proximity UUID, as the lookup methods below key it; an
            // Eddystone region has none and keeps its unique id.
            String regionUuid = (region.getProximityUuid() != null ? region.getProximityUuid() : region.getUniqueId()).toLowerCase();
            TimingsMetrics timingsMetrics = null;

            if (timingsByRegion.containsKey(regionUuid)) {
                timingsMetrics = timingsByRegion.get(regionUuid);
            } else {
                timingsMetrics = new TimingsMetrics(regionUuid, mOnyxService.getApplicationContext());
                timingsByRegion.put(regionUuid, timingsMetrics);
            }

            // One Date is shared by every beacon of this scan, so all their timings carry the same
            // instant.
            Date now = new Date();
            // filter so we only save the timings stuff for the current account
            ArrayList<Beacon> myBeacons = beaconOperations.beaconsFromMyAccount(beacons);
            for (Beacon beacon : myBeacons) {
                timingsMetrics.addTimingForBeacon(beacon, new Timing(beacon.getProximity(), now));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * Attaches tags to an already recorded beacon; when the region or the major/minor pair has no
     * timings yet, nothing happens and the tags are not kept.
     */
    public void setTagsForBeaconTimings(int major, int minor, ArrayList<Integer> tags, String regionUUID) {
        try {
            // Lowercased to match the keys written by updateBeaconsTimingsForRegion.
            String myRegionUUID = regionUUID.toLowerCase();
            TimingsMetrics timingsMetrics = timingsByRegion.get(myRegionUUID);
            if (timingsMetrics != null) {
                BeaconTimings beaconTimings = timingsMetrics.getBeaconTimingsForBeacon(major, minor);
                if (beaconTimings != null) {
                    beaconTimings.setTags(tags);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }

    }

    /**
     * Starts a new, empty visit for the region by replacing its map entry, so the next
     * PersistTimings run saves the new object instead of the old one.
     */
    public void resetBeaconsTimingsForRegion(Region region) {
        try {
            String regionUuid = region.getProximityUuid().toLowerCase();
            timingsByRegion.put(regionUuid, new TimingsMetrics(regionUuid, mOnyxService.getApplicationContext()));
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * Returns null when no timings exist for the region.
     */
    public TimingsMetrics getTimingsForRegion(Region region) {
        String regionUuid = region.getProximityUuid().toLowerCase();
        return timingsByRegion.get(regionUuid);
    }

    /**
     * Delegates to the region's TimingsMetrics for the beacon's time since startDate; for an
     * unknown region the lookup gives null, the call throws, and 0 is returned.
     */
    public int computeTotalDwellTimeForBeacon(IBeacon beacon, String regionUuid, Date startDate) {
        int totalDwellTime = 0;

        try {
            regionUuid = regionUuid.toLowerCase();
            TimingsMetrics timingsMetrics = timingsByRegion.get(regionUuid);
            totalDwellTime = timingsMetrics.computeTotalDwellTimeForBeacon(beacon, startDate);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
            totalDwellTime = 0;
        }
        return totalDwellTime;
    }

    /**
     * Adds the tag's dwell time over every tracked region; if any region throws, the result is 0
     * rather than a partial sum.
     */
    public int computeTotalDwellTimeForTag(int tag) {
        int totalDwellTime = 0;

        try {
            for (Map.Entry<String, TimingsMetrics> timingsMetricEntry : timingsByRegion.entrySet()) {
                TimingsMetrics timingsMetrics = timingsMetricEntry.getValue();
                totalDwellTime += timingsMetrics.computeTotalDwellTimeForTag(tag);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
            totalDwellTime = 0;
        }
        return totalDwellTime;
    }

    /**
     * Counts only time in the FAR band; the near and immediate variants below differ just in the
     * proximity code passed. An unknown region yields 0.
     */
    public int computeFarDwellTimeForBeacon(IBeacon beacon, String regionUuid, Date startDate) {
        int totalDwellTime = 0;

        try {
            regionUuid = regionUuid.toLowerCase();
            TimingsMetrics timingsMetrics = timingsByRegion.get(regionUuid);
            totalDwellTime = timingsMetrics.computeDwellTimeForBeaconInProximity(beacon, PROXIMITY_FAR, startDate);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
            totalDwellTime = 0;
        }
        return totalDwellTime;
    }

    public int computeNearDwellTimeForBeacon(IBeacon beacon, String regionUuid, Date startDate) {
        int totalDwellTime = 0;

        try {
            regionUuid = regionUuid.toLowerCase();
            TimingsMetrics timingsMetrics = timingsByRegion.get(regionUuid);
            totalDwellTime = timingsMetrics.computeDwellTimeForBeaconInProximity(beacon, PROXIMITY_NEAR, startDate);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
            totalDwellTime = 0;
        }
        return totalDwellTime;
    }

    public int computeImmediateDwellTimeForBeacon(IBeacon beacon, String regionUuid, Date startDate) {
        int totalDwellTime = 0;

        try {
            regionUuid = regionUuid.toLowerCase();
            TimingsMetrics timingsMetrics = timingsByRegion.get(regionUuid);
            totalDwellTime = timingsMetrics.computeDwellTimeForBeaconInProximity(beacon, PROXIMITY_IMMEDIATE, startDate);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
            totalDwellTime = 0;
        }
        return totalDwellTime;
    }

    /**
     * Posts one live reading of the beacon, labelled with the region's current visit id, without
     * adding it to the visit; an untracked region throws at getId and nothing is sent.
     */
    public void sendRealTimeDataForBeacon(IBeacon beacon, Region region) {
        try {
            String regionUuid = region.getProximityUuid().toLowerCase();
            RealtimeData realtimeData = new RealtimeData();
            TimingsMetrics timingsMetrics = timingsByRegion.get(regionUuid);

            realtimeData.id = timingsMetrics.getId();
            RealtimeTiming realtimeTiming = new RealtimeTiming(beacon.getProximity(), beacon.getAccuracy(), new Date(), beacon.getMajor(), beacon.getMinor(), regionUuid);
            realtimeData.timings = realtimeTiming;
            sendRealtimeData(realtimeData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * The callback only logs, so a failed realtime reading is neither retried nor saved.
     */
    public void sendRealtimeData(RealtimeData realtimeData) {
        try {
            mWelbeZoApiManager.executeRequest(mAnalyticsApiManager.postBeaconsRealtimeTimings(realtimeData, new Callback<TimingsResponse>() {
                @Override
                public void success(TimingsResponse timingsResponse, Response response) {
                    // A response whose result is false is logged as a failure, just like a
                    // transport error.
                    if (timingsResponse.timings.result) {
	                    Log.i("Analytics", "Post beacons realtime timings success", mOnyxService);
                    } else {
	                    Log.w("Analytics", "Post beacons realtime timings failed", mOnyxService);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.w("Analytics", "Post beacons realtime timings failed", mOnyxService);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * Deletes a file by name from the app's files directory and reports whether it was removed; it
     * returns false when the directory or file is missing or an exception occurs.
     */
    public boolean deleteVisitFile(String filenameWithExtension) {
        boolean success = false;
        try {
            String dir = mOnyxService.getFilesDir().getAbsolutePath();
            File folder = new File( dir );
            if ( folder.exists() ) {
                File outFile = new File(folder, filenameWithExtension);
                success = outFile.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
        return success;
    }



    /**
     * Uploads the region's current visit. A confirmed result deletes its stored .visit file; a
     * false result or transport failure saves the visit to disk so PersistTimings can resend it
     * later.
     */
    public void sendVisitData(Region region) {
        try {
            final TimingsMetrics timingsMetricsForRegion = this.getTimingsForRegion(region);
            // Kept so the anonymous callback can reach this manager, since inside it this refers
            // to the callback.
            final AnalyticsManager manager = this;
            mWelbeZoApiManager.executeRequest(
                mAnalyticsApiManager.postBeaconsTimings(
                    timingsMetricsForRegion,
                    new Callback<TimingsResponse>() {
                        @Override
                        public void success(TimingsResponse timingsResponse, Response response) {
                            if (timingsResponse.timings.result) {
                                // The file name is the visit id plus the .visit suffix, the same
                                // suffix PersistTimings filters on.
                                manager.deleteVisitFile(timingsMetricsForRegion.getId() + ".visit");
	                            Log.i("Analytics", "Post beacons timings successfully", mOnyxService);
                            } else {
	                            Log.w("Analytics", "Post beacons timings failed with status " + timingsResponse.timings.result + " and message " + timingsResponse.timings.msg, mOnyxService);
	                            timingsMetricsForRegion.saveData(manager.mOnyxService);
                            }
                            // Runs after both branches, so the next scan opens a new visit whether
                            // or not the upload succeeded.
                            AnalyticsManager.this.resetBeaconsTimingsForRegion(region);
                        }

                        @Override
                        public void failure(RetrofitError error) {
	                        Log.e("Analytics", "Post beacons timings failed", mOnyxService);
	                        timingsMetricsForRegion.saveData(manager.mOnyxService);
                            AnalyticsManager.this.resetBeaconsTimingsForRegion(region);
                        }
                    })
                );
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * Resends a visit loaded from disk; the file is deleted only on a confirmed result, so after
     * any failure it stays and a later timer run tries it again.
     */
    public void sendStoredVisitData(final TimingsMetrics timingsMetrics) {
        try {
            final AnalyticsManager manager = this;
            mWelbeZoApiManager.executeRequest(mAnalyticsApiManager.postBeaconsTimings(timingsMetrics, new Callback<TimingsResponse>() {
                @Override
                public void success(TimingsResponse timingsResponse, Response response) {
                    if (timingsResponse.timings.result) {
	                    Log.i("Analytics", "Post beacons timings success", mOnyxService);
                        manager.deleteVisitFile(timingsMetrics.getId() + ".visit");
	                    Log.v("Analytics", "Visit file sent is " + timingsMetrics.getId() + ".visit. Delete file.", mOnyxService);
                    } else {
	                    Log.w("Analytics", "Post beacons timings failed", mOnyxService);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
	                Log.e("Analytics", "Post beacons timings failed", mOnyxService);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

}

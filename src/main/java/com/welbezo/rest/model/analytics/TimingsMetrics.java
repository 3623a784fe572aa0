package com.welbezo.rest.model.analytics;

import android.content.Context;

import com.google.gson.Gson;
import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.model.analytics.BeaconTimings;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.service.logging.Log;
import com.syvibex.Beacon;
import com.syvibex.IBeacon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;
import java.util.UUID;

/**
 * One visit to a region: the sightings of the account's iBeacons from the first sighting in the
 * region until the visit is sent. It is the body of the timings post, and is saved as JSON to
 * "<id>.visit" in the app's files folder until it has been sent. Dwell times are in seconds: the
 * time between two successive sightings of a beacon counts as dwell.
 */
public class TimingsMetrics {

    /**
     * Passed as the proximity to count the dwell time in every proximity.
     */
    private static final int ANY_PROXIMITY = -1;

    private String id;

    private String regionUuid;

    private ArrayList<BeaconTimings> beaconTimings = new ArrayList<>();

    /**
     * Opens the beacon store; transient, so it is neither posted nor saved.
     */
    private transient Context context;

    /**
     * Starts a visit with a new random id.
     */
    public TimingsMetrics(String regionUuid, Context context) {
        this.id = UUID.randomUUID().toString();
        this.regionUuid = regionUuid;
        this.context = context;
    }

    public String getId() {
        return id;
    }

    public synchronized ArrayList<BeaconTimings> getBeaconTimings() {
        return beaconTimings;
    }

    /**
     * Adds a sighting of an iBeacon; other beacons have no major and minor to be found by and are
     * skipped. A beacon seen for the first time in this visit takes the tag ids of its stored
     * account beacon.
     */
    public synchronized void addTimingForBeacon(Beacon beacon, Timing timing) {
        if (beacon instanceof IBeacon) {
            IBeacon iBeacon = (IBeacon) beacon;
            BeaconTimings timings = getBeaconTimingsForBeacon(iBeacon.getMajor(), iBeacon.getMinor());
            if (timings == null) {
                timings = new BeaconTimings(iBeacon.getMajor(), iBeacon.getMinor());
                // The account beacon that BeaconOperations.beaconsFromMyAccount matched it to.
                WelbeZo welbeZo = new RealmBeaconDao(context).fetchBeaconBySystemIdOrMajorMinor(
                        iBeacon.getBluetoothDevice().getAddress().replace(":", "").toLowerCase(),
                        iBeacon.getProximityUuid().toLowerCase(), iBeacon.getMajor(), iBeacon.getMinor());
                if (welbeZo != null) {
                    timings.setTags(welbeZo.tagIds);
                }
                beaconTimings.add(timings);
            }
            timings.getTimings().add(timing);
        }
    }

    /**
     * Null when the beacon has not been seen in this visit.
     */
    public synchronized BeaconTimings getBeaconTimingsForBeacon(int major, int minor) {
        for (BeaconTimings timings : beaconTimings) {
            if (timings.getMajor() == major && timings.getMinor() == minor) {
                return timings;
            }
        }
        return null;
    }

    /**
     * Seconds spent near the beacon, counting only sightings made at or after since (all of them
     * when since is null).
     */
    public int computeTotalDwellTimeForBeacon(IBeacon beacon, Date since) {
        return computeDwellTimeForBeaconInProximity(beacon, ANY_PROXIMITY, since);
    }

    /**
     * Seconds spent at the given proximity of the beacon: the time from a sighting at that
     * proximity to the next sighting counts. Only sightings made at or after since count (all of
     * them when since is null).
     */
    public synchronized int computeDwellTimeForBeaconInProximity(IBeacon beacon, int proximity, Date since) {
        long dwellTime = 0;
        BeaconTimings timings = getBeaconTimingsForBeacon(beacon.getMajor(), beacon.getMinor());
        if (timings != null) {
            Timing previous = null;
            for (Timing timing : timings.getTimings()) {
                if (since == null || !timing.getDate().before(since)) {
                    if (previous != null && (proximity == ANY_PROXIMITY || previous.getProximity() == proximity)) {
                        dwellTime += timing.getDate().getTime() - previous.getDate().getTime();
                    }
                    previous = timing;
                }
            }
        }
        return (int) (dwellTime / 1000);
    }

    /**
     * Seconds spent near any beacon with this tag: sightings of the tag's beacons are merged by
     * time, so two of its beacons seen together count once.
     */
    public synchronized int computeTotalDwellTimeForTag(int tagId) {
        TreeSet<Long> times = new TreeSet<>();
        for (BeaconTimings timings : beaconTimings) {
            if (timings.getTags() != null && timings.getTags().contains(tagId)) {
                for (Timing timing : timings.getTimings()) {
                    times.add(timing.getDate().getTime());
                }
            }
        }
        long dwellTime = 0;
        Long previous = null;
        for (Long time : times) {
            if (previous != null) {
                dwellTime += time - previous;
            }
            previous = time;
        }
        return (int) (dwellTime / 1000);
    }

    /**
     * Writes this visit to "<id>.visit" in the app's files folder, replacing an earlier save.
     */
    public synchronized void saveData(Context context) {
        File file = new File(context.getFilesDir(), id + ".visit");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            new Gson().toJson(this, writer);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * Reads a visit saved by saveData from the app's files folder; null when it cannot be read.
     */
    public static TimingsMetrics loadData(String fileName, Context context) {
        TimingsMetrics timingsMetrics = null;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(context.getFilesDir(), fileName)), "UTF-8")) {
            timingsMetrics = new Gson().fromJson(reader, TimingsMetrics.class);
            if (timingsMetrics != null) {
                timingsMetrics.context = context;
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
            timingsMetrics = null;
        }
        return timingsMetrics;
    }
}
